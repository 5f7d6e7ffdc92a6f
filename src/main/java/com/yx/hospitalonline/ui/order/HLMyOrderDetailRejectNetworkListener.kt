/*
 * Handles the reject request's reply: success toasts, hides the soft keyboard, calls back() and
 * dismisses the dialog, while both error callbacks only dismiss it.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class HLMyOrderDetailRejectNetworkListener(
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog
) : HttpUtils.onNetworkListener {

    override fun onError() {
        dialog.doDismiss()
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("拒绝成功")
        // The keyboard is hidden before back(), a step the refund reply does not take.
        activity.hideSoftKeyBoard()
        activity.back()
        dialog.doDismiss()
    }

    override fun onError(e: Throwable) {
        dialog.doDismiss()
    }
}
