package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Result of a nurse accepting a guidance order (sureGuidanceStatus, status true) or cancelling it
 * (cancelStatus). Acceptance announces the start to the patient; every success reloads the order.
 */
class NurseDisposeOrderResultListener(
    private val status: Boolean,
    private val activity: ChatActivity
) : HttpUtils.onNetworkListener {

    override fun onSuccess(successResult: BaseResult<*>) {
        if (status) {
            activity.toast("接诊成功")
            activity.mIMExtraBean.status = "C"
            IMManager.getInstance().sendInformationNotificationMessage(
                activity.targetId.toString(),
                activity.getString(R.string.string_order_reception_notif),
                activity.mMcDzBean.DZ_TYPE
            )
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
