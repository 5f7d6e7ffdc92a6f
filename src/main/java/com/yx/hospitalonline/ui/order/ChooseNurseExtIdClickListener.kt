/*
 * Click handler that opens the nurse chooser for the activity's mExtId selection.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

internal class ChooseNurseExtIdClickListener(private val activity: HLOrderDetailActivity) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Request code 200 keeps this result apart from the receive-id chooser's 300.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            getUser()?.ORG_ID.toString(),
            activity.mExtId,
            "1",
            200
        )
    }
}
