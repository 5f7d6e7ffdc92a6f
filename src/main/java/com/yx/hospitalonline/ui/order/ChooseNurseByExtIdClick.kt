/*
 * Click handler that opens ChooseNurseActivity for the user's organization, passing mExtId and
 * request code 200 to identify this pick.
 */
package com.yx.hospitalonline.ui.order

import android.view.View

import com.yx.hospitalonline.utils.user

internal class ChooseNurseByExtIdClick(private val activity: HLMyOrderDetailActivity) :
    (View) -> Unit {
    override fun invoke(view: View) {
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            user?.ORG_ID.toString(),
            activity.mExtId,
            "1", 200
        )
    }
}
