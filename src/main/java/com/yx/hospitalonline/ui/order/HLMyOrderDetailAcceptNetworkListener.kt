/*
 * Handles the accept request's reply: on success it toasts, reloads the order through
 * getOrderDetail and dismisses the dialog, while both error callbacks only dismiss it and show no
 * message.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class HLMyOrderDetailAcceptNetworkListener(
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : HttpUtils.onNetworkListener {

    override fun onError() {
        dialog.doDismiss()
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("接单成功")
        activity.getOrderDetail()
        dialog.doDismiss()
    }

    override fun onError(e: Throwable) {
        dialog.doDismiss()
    }
}
