/*
 * Network callback that reads a number from a NumResult reply and pre-fills the system dialer with
 * it; the user still has to place the call. Errors are silently ignored.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.net.Uri
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NumResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class DialPhoneListener(private val activity: HLOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onError() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onSuccess(successResult: BaseResult<*>) {
        val num = (successResult as NumResult).xNum.toString()
        // The first three characters are dropped whenever "+86" appears anywhere, so "+86456"
        // becomes "456".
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
