/*
 * Click handler for the dispatch dialog: copies both assessment fields into the activity, then
 * sends the request built by requestParam(2), with DispatchNetworkListener handling the reply.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.EditText
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

internal class DispatchClickListener(
    private val activity: HLOrderDetailActivity,
    private val etReceiveAssessment: EditText,
    private val etEnvAssessment: EditText,
    private val dialog: CustomDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.mReceiveAssessment = etReceiveAssessment.text.toString()
        activity.mEnvAssessment = etEnvAssessment.text.toString()
        // A null or empty mReceiveId shows a toast asking for home-visit staff and sends nothing,
        // so the dialog stays open.
        if (activity.mReceiveId.isNullOrEmpty()) {
            activity.toast("请选择上门医护")
            return
        }
        activity.getData(
            activity.requestParam(2),
            BaseResult::class.java,
            DispatchNetworkListener(
                activity,
                dialog
            )
        )
    }
}
