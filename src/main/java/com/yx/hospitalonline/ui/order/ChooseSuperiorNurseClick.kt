/*
 * Opens ChooseNurseActivity for the nurse stored in mExtId, using request code 200, which keeps
 * this result apart from the receiving-nurse pick that uses 300.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.utils.getUser

/**
 * 选择护士点击，请求码 200
 * @property activity HLOrderDetailActivity
 */
class ChooseSuperiorNurseClick(
    private val activity: HLOrderDetailActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        // If getUser() returns null, toString() on the null value passes the text "null" as the
        // org id.
        ChooseNurseActivity.startChooseNurseActivity(
            activity,
            getUser()?.ORG_ID.toString(),
            activity.mExtId,
            "1",
            200
        )
    }
}
