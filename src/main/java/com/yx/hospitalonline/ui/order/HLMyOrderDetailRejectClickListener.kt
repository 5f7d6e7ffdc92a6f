/*
 * Requires reason text in tvContent, then sends requestParam(9) with
 * HLMyOrderDetailRejectNetworkListener handling the reply and dismissing the dialog.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

class HLMyOrderDetailRejectClickListener(
    private val tvContent: TextView,
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        // With no text a toast is shown and the dialog stays open, and isNullOrEmpty lets
        // whitespace-only text through.
        if (tvContent.text.isNullOrEmpty()) {
            activity.toast("请填写拒绝原因")
            return
        }
        // The reason goes into mRejectReason, not mRefundReason, and requestParam is built with 9.
        activity.mRejectReason = tvContent.text.toString()
        activity.getData(
            activity.requestParam(9),
            BaseResult::class.java,
            HLMyOrderDetailRejectNetworkListener(activity, dialog)
        )
    }
}
