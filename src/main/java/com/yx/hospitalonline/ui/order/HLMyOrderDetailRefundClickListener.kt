/*
 * Checks that tvContent has text, stores it as mRefundReason and sends requestParam(1), with the
 * reply going to HLMyOrderDetailRefundNetworkListener, which closes the dialog.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

class HLMyOrderDetailRefundClickListener(
    private val tvContent: TextView,
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        // With empty text only a toast is shown, and the dialog stays open so a reason can be
        // entered.
        if (tvContent.text.isNullOrEmpty()) {
            activity.toast("请填写退单原因")
            return
        }
        activity.mRefundReason = tvContent.text.toString()
        activity.getData(
            activity.requestParam(1),
            BaseResult::class.java,
            HLMyOrderDetailRefundNetworkListener(activity, dialog)
        )
    }
}
