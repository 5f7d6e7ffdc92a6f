package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

/**
 * 确认退单
 * @property dialog CustomDialog 弹窗变量
 * @property tvContent TextView 退单原因
 */
class RefundConfirmClick(
    private val tvContent: TextView,
    private val activity: HLOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        // With no reason entered, only a toast is shown and the dialog stays open.
        if (tvContent.text.isNullOrEmpty()) {
            activity.toast("请填写退单原因")
        } else {
            // The reason goes into mRefundReason before requestParam(1) is built; the listener closes
            // the dialog.
            activity.mRefundReason = tvContent.text.toString()
            val requestParam = activity.requestParam(1)
            activity.getData(
                requestParam,
                BaseResult::class.java,
                RefundSuccessListener(activity, dialog)
            )
        }
    }
}
