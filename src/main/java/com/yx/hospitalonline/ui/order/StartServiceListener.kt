/*
 * Handles the result of the start-service request. On success it shows a toast and reloads the
 * order detail through getOrderDetail; both error callbacks do nothing.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 网络请求监听
 * @property activity HLOrderDetailActivity
 */
class StartServiceListener(
    private val activity: HLOrderDetailActivity
) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("开始服务成功")
        activity.getOrderDetail()
    }

    /**
     * Failures give no toast and no reload.
     */
    override fun onError(e: Throwable) {}

    override fun onError() {}
}
