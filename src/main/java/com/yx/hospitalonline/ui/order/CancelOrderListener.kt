/*
 * On a successful void request it shows a toast and reloads the order detail; errors are ignored,
 * so the screen stays unchanged.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class CancelOrderListener(private val activity: HLMyOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        activity.toast("""作废成功""")
        activity.getOrderDetail()
    }

    override fun onError(e: Throwable?) {}
    override fun onError() {}
}
