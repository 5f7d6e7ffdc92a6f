/*
 * Click handler that opens the nurse chooser for the activity's mReceiveId selection.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

internal class ChooseNurseReceiveIdClickListener(private val activity: HLOrderDetailActivity) :
    (View) -> Unit {
    override fun invoke(view: View) {
        // Request code 300 keeps this result apart from the ext-id chooser's 200; a null user
        // sends the string "null" for ORG_ID.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            getUser()?.ORG_ID.toString(),
            activity.mReceiveId,
            "1",
            300
        )
    }
}
