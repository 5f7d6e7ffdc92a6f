/*
 * Handles a reply whose success shows a toast and reloads the order via getOrderDetail, while both
 * error callbacks are empty, so failures show nothing.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class HLMyOrderDetailStartServiceNetworkListener(
    private val activity: HLMyOrderDetailActivity
) : HttpUtils.onNetworkListener {

    override fun onError() {

    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("开始服务成功")
        activity.getOrderDetail()
    }

    override fun onError(e: Throwable) {

    }
}
