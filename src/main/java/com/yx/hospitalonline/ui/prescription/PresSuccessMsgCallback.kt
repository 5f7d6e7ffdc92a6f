package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * Answer of "sendPresSucc2Msg" (the patient's notice of a signed prescription); the screen has
 * already set its result, so every callback does nothing.
 */
class PresSuccessMsgCallback(private val activity: PrescriptionDrugZYActivity) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
    }

    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
