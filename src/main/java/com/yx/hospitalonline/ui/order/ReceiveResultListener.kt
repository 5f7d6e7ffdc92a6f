package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class ReceiveResultListener(private val activity: HLMyOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    /**
     * On success, closes the time picker and reloads the detail. On error, the picker stays open.
     */
    override fun onSuccess(successResult: BaseResult<*>?) {
        activity.toast("""接收成功""")
        activity.mTimePickerView.dismiss()
        activity.getOrderDetail()
    }

    override fun onError(e: Throwable?) {}
    override fun onError() {}
}
