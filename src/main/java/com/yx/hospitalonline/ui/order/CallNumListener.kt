/*
 * Turns a number-lookup response into the phone dialer: it reads xNum from the NumResult, strips a
 * +86 prefix and opens a dial intent, so the user still places the call.
 */
package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.net.Uri

import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NumResult
import com.yx.hospitalonline.utils.http.HttpUtils

internal class CallNumListener(private val activity: HLMyOrderDetailActivity) :
    HttpUtils.onNetworkListener {
    override fun onSuccess(successResult: BaseResult<*>?) {
        // The cast throws when the response is null or not a NumResult.
        var phoneNum = (successResult as NumResult).xNum.toString()
        if (phoneNum.contains("+86")) {
            // substring(3) drops the first three characters, which removes the prefix when +86
            // leads the string.
            phoneNum = phoneNum.substring(3)
        }
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        activity.startActivity(intent)
    }

    override fun onError(e: Throwable?) {}
    override fun onError() {}
}
