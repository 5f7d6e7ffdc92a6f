/*
 * Enables a button based on the length of the watched text. A length of 0 accepts any non-empty
 * text; any other length needs the text to be exactly that long.
 */
package com.yx.hospitalonline.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.tencent.liteav.trtcaudiocalldemo.R

class LoginTextWatcher(private val button: View, private val length: Int, private val activity: LoginActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (button.id == R.id.tv_login) {
            if (length == 0) {
                button.isEnabled = s!!.isNotEmpty()
            } else {
                button.isEnabled = s!!.length == length
            }
        } else {
            // For any button other than the login button, edits are ignored once a code has been
            // sent, so the countdown keeps that button disabled.
            if (activity.mHasSend) {
                return
            }
        }

        if (length == 0) {
            button.isEnabled = s!!.isNotEmpty()
        } else {
            button.isEnabled = s!!.length == length
        }
    }
}
