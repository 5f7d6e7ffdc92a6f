/*
 * Handles the refund request's reply: success toasts, calls activity.back() and then dismisses the
 * dialog, while either error callback only dismisses it.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class HLMyOrderDetailRefundNetworkListener(
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : HttpUtils.onNetworkListener {

    override fun onError() {
        dialog.doDismiss()
    }

    override fun onError(e: Throwable) {
        dialog.doDismiss()
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("退单成功")
        // Unlike the accept reply, the order is not reloaded here.
        activity.back()
        dialog.doDismiss()
    }

}
