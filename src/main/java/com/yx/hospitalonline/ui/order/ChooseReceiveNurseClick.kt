/*
 * Opens ChooseNurseActivity to pick the receiving nurse, passing the current mReceiveId and
 * request code 300, which keeps this result apart from the pick that uses 200.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

/**
 * 选择接单护士
 * @property activity HLOrderDetailActivity
 */
class ChooseReceiveNurseClick(
    private val activity: HLOrderDetailActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        // If getUser() returns null, toString() on the null value passes the text "null" as the
        // org id.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            getUser()?.ORG_ID.toString(),
            activity.mReceiveId,
            "1",
            300
        )
    }
}
