/*
 * Copies both EditText texts into the activity, then, unless mReceiveId is null or empty, sends
 * requestParam(2) with HLMyOrderDetailAcceptNetworkListener handling the reply and the dialog.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.EditText
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

class HLMyOrderDetailAcceptClickListener(
    private val activity: HLMyOrderDetailActivity,
    private val etReceiveAssessment: EditText,
    private val etEnvAssessment: EditText,
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        // These are stored before the check, so the texts stay on the activity even when the
        // request is not sent.
        activity.mReceiveAssessment = etReceiveAssessment.text.toString()
        activity.mEnvAssessment = etEnvAssessment.text.toString()
        if (activity.mReceiveId.isNullOrEmpty()) {
            activity.toast("请选择上门医护")
            return
        }
        activity.getData(
            activity.requestParam(2),
            BaseResult::class.java,
            HLMyOrderDetailAcceptNetworkListener(activity, dialog)
        )
    }
}
