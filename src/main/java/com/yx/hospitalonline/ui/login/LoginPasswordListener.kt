/*
 * A network callback that, on success, calls setPsw only when the activity's verLength(3) check
 * holds; both error callbacks do nothing.
 */
package com.yx.hospitalonline.ui.login

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class LoginPasswordListener(private val activity: LoginActivity) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        if (activity.verLength(3)) {
            activity.setPsw()
        }
    }

    override fun onError() {}

    override fun onError(e: Throwable?) {

    }
}
