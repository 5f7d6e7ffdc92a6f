package com.yx.hospitalonline.ui.order

import android.view.View
import android.widget.TextView
import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult

/**
 * 确认拒绝
 * @property dialog CustomDialog 弹窗变量
 * @property tvContent TextView 拒绝原因
 */
class RejectConfirmClick(
    private val tvContent: TextView,
    private val activity: HLOrderDetailActivity,
    private val dialog: CustomDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        // With no reason entered, only a toast is shown and the dialog stays open.
        if (tvContent.text.isNullOrEmpty()){
            activity.toast("请填写拒绝原因")
        } else {
            // The reason goes into mRejectReason before requestParam(9) is built; the listener closes
            // the dialog.
            activity.mRejectReason = tvContent.text.toString()
            val requestParam = activity.requestParam(9)
            activity.getData(
                requestParam,
                BaseResult::class.java,
                RejectSuccessListener(activity,dialog)
            )
        }
    }
}
