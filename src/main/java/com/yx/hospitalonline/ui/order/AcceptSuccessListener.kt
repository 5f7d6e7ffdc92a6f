/*
 * Handles the result of the accept request. On success it shows a toast, calls back() on the
 * activity and then dismisses the dialog. Each error callback only dismisses the dialog.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 网络请求监听
 * @property activity HLOrderDetailActivity
 * @property dialog CustomDialog 弹窗变量
 */
class AcceptSuccessListener(
    private val activity: HLOrderDetailActivity,
    private val dialog: CustomDialog
) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("接单成功")
        activity.back()
        dialog.doDismiss()
    }

    /**
     * No error message is shown; the user only sees the dialog close.
     */
    override fun onError(e: Throwable) {
        dialog.doDismiss()
    }

    override fun onError() {
        dialog.doDismiss()
    }
}
