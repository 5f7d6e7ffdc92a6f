/*
 * Submit handler for the assign dialog. It copies both assessment fields into the activity, checks
 * in order that a nurse is chosen and that both assessments are filled, then sends the request
 * built by requestParam(2) with AssignResultListener.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.EditText

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

internal class AssignSubmitClick(
    private val activity: HLMyOrderDetailActivity,
    private val etReceiveAssessment: EditText,
    private val etEnvAssessment: EditText,
    private val dialog: CustomDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The fields are stored before validation, so the activity keeps the typed text even when
        // a check stops the submit.
        activity.mReceiveAssessment = etReceiveAssessment.text.toString()
        activity.mEnvAssessment = etEnvAssessment.text.toString()
        if (activity.mReceiveId.isNullOrEmpty()) {
            activity.toast("""请选择上门医护""")
            return
        }
        if (activity.mReceiveAssessment.isNullOrEmpty()) {
            activity.toast("""请填写病情评估""")
            return
        }
        if (activity.mEnvAssessment.isNullOrEmpty()) {
            activity.toast("""请填写环境评估""")
            return
        }
        // The dialog stays open here and only the listener closes it.
        activity.getData(
            activity.requestParam(2),
            BaseResult::class.java,
            AssignResultListener(activity, dialog))
    }
}
