/*
 * Callback for the receive request: on success it toasts, closes the activity's time picker and
 * reloads the order detail. Both error callbacks do nothing.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class ReceiveSuccessListener(private val activity: HLOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        activity.toast("接收成功")
        activity.mTimePickerView.dismiss()
        activity.getOrderDetail()
    }
}
