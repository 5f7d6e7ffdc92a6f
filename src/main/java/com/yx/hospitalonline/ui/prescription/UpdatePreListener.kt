/*
 * A network callback whose success and both error methods do nothing, so replies are ignored.
 */
package com.yx.hospitalonline.ui.prescription

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class UpdatePreListener : HttpUtils.onNetworkListener {
    override fun onError() {}

    override fun onError(e: Throwable?) {}

    override fun onSuccess(successResult: BaseResult<*>?) {}
}
