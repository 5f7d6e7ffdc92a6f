/*
 * Handles the dispatch reply: both error callbacks only close the dialog, while success shows a
 * toast, navigates back and then closes it.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class DispatchNetworkListener(
    private val activity: HLOrderDetailActivity,
    private val dialog: CustomDialog
) : HttpUtils.onNetworkListener {
    override fun onError(e: Throwable) {
        dialog.doDismiss()
    }

    override fun onError() {
        dialog.doDismiss()
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("派单成功")
        activity.back()
        dialog.doDismiss()
    }
}
