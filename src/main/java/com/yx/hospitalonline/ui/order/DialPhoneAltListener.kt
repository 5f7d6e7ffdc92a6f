/*
 * Network callback that reads a number from a NumResult reply and opens the phone dialer with it,
 * without placing the call. Both error callbacks do nothing, so a failed request changes nothing
 * on screen.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.net.Uri
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NumResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class DialPhoneAltListener(private val activity: HLOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        val num = (successResult as NumResult).xNum.toString()
        // The first three characters are dropped whenever "+86" appears, so "+86123" dials "123".
        val phone = if (num.contains("+86")) {
            num.substring(3)
        } else {
            num
        }
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phone")
        intent.data = data
        activity.startActivity(intent)
    }
}
