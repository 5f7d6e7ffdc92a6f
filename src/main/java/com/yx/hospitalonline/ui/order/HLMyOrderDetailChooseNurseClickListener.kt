/*
 * Opens ChooseNurseActivity for the current mExtId with request code 200.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

class HLMyOrderDetailChooseNurseClickListener(
    private val activity: HLMyOrderDetailActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        // If getUser() returns null, the string template yields the text "null", not an empty
        // string.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            "${getUser()?.ORG_ID}",
            activity.mExtId,
            "1",
            200
        )
    }
}
