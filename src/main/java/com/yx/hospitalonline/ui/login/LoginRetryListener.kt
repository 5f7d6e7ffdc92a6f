/*
 * On network success it calls the activity's login() again; both errors are ignored, so a failed
 * request leaves the screen unchanged.
 */
package com.yx.hospitalonline.ui.login

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.http.HttpUtils

class LoginRetryListener(private val activity: LoginActivity) : HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        activity.login()
    }

    override fun onError() {
    }

    override fun onError(e: Throwable?) {
    }
}
