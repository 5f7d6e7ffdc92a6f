/*
 * Handles the response to the dispatch request sent from the assign dialog: on success it
 * confirms, reloads the order detail and closes the dialog, while both error paths only close it.
 */
package com.yx.hospitalonline.ui.order

import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class AssignResultListener(
    private val activity: HLMyOrderDetailActivity,
    private val dialog: CustomDialog,
) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        activity.toast("""派单成功""")
        // The order detail is reloaded before the dialog is closed.
        activity.getOrderDetail()
        dialog.doDismiss()
    }

    override fun onError(e: Throwable?) {
        dialog.doDismiss()
    }

    override fun onError() {
        dialog.doDismiss()
    }
}
