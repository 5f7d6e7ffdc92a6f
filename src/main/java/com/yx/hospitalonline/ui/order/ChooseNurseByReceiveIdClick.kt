/*
 * Click handler that opens ChooseNurseActivity for the user's organization, passing mReceiveId and
 * request code 300, which sets it apart from code 200.
 */
package com.yx.hospitalonline.ui.order

import android.view.View

import com.yx.hospitalonline.utils.user

internal class ChooseNurseByReceiveIdClick(private val activity: HLMyOrderDetailActivity) :
    (View) -> Unit {
    override fun invoke(view: View) {
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            user?.ORG_ID.toString(),
            activity.mReceiveId,
            "1", 300
        )
    }
}
