package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Result of a doctor accepting (sureStatus, status true) or cancelling (cancelStatus) an order.
 * An accepted rehabilitation order (DZ_KFGL_ZX) goes on to join its IM group, which announces the
 * start itself; other accepted orders announce the start here. Every success reloads the order.
 */
class DisposeOrderResultListener(
    private val status: Boolean,
    private val activity: ChatActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>) {
        if (status) {
            if (activity.mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
                activity.joinGroup()
            } else {
                activity.toast("接诊成功")
                activity.mIMExtraBean.status = "C"
                IMManager.getInstance().sendInformationNotificationMessage(
                    activity.targetId.toString(),
                    activity.getString(R.string.string_order_reception_notif),
                    activity.mMcDzBean.DZ_TYPE
                )
            }
        } else {
            activity.toast("已取消接诊")
        }
        activity.getMcDz()
    }

    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }
}
