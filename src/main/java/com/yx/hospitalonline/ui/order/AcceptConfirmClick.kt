/*
 * Handles the confirm button of the accept dialog. It copies both assessment fields into the
 * activity. While no receiving nurse is chosen it only shows a toast and keeps the dialog open.
 * Otherwise it sends requestParam(2), and an AcceptSuccessListener closes the dialog.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.EditText
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

/**
 * 确认接单
 * @property dialog CustomDialog 弹窗变量
 * @property etReceiveAssessment EditText
 * @property etEnvAssessment EditText
 */
class AcceptConfirmClick(
    private val activity: HLOrderDetailActivity,
    private val etReceiveAssessment: EditText,
    private val etEnvAssessment: EditText,
    private val dialog: CustomDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Both texts are saved on the activity before the check, so they are kept even when no
        // request is sent.
        activity.mReceiveAssessment = etReceiveAssessment.text.toString()
        activity.mEnvAssessment = etEnvAssessment.text.toString()
        if (activity.mReceiveId.isNullOrEmpty()){
            activity.toast("请选择上门医护")
        } else {
            val requestParam = activity.requestParam(2)
            activity.getData(
                requestParam,
                BaseResult::class.java,
                AcceptSuccessListener(activity, dialog)
            )
        }
    }
}
