/*
 * Opens ChooseNurseActivity for the current mReceiveId with request code 300, distinct from the
 * 200 used with mExtId.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

class HLMyOrderDetailChooseNurseReceiveClickListener(
    private val activity: HLMyOrderDetailActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        // A null user gives the text "null" for the org id here.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            "${getUser()?.ORG_ID}",
            activity.mReceiveId,
            "1",
            300
        )
    }
}
