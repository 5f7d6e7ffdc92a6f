/*
 * Called with an elapsed count l, it marks the code as sent and shows 60 minus l remaining seconds
 * on the disabled verify-code button.
 */
package com.yx.hospitalonline.ui.login

import android.widget.TextView

import com.yx.hospitalonline.R

internal class CountdownSuccessHandler(private val activity: LoginActivity) : (Long) -> Unit {
    override fun invoke(l: Long) {
        activity.mHasSend = true

        activity.findViewById<TextView>(R.id.tv_verify_code).isEnabled = false
        activity.findViewById<TextView>(R.id.tv_verify_code).text = "剩余${(60 - l)} 秒"

    }
}
