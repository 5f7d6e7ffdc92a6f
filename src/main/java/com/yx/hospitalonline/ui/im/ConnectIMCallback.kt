/*
 * Receives the outcome of a RongIM connection attempt: success is only logged, and failures are
 * shown as a short toast on the application context.
 */
package com.yx.hospitalonline.ui.im

import android.app.Application
import android.widget.Toast

import com.yx.hospitalonline.utils.log.Logger

import io.rong.imlib.RongIMClient

class ConnectIMCallback(private val application: Application) : RongIMClient.ConnectCallback() {
    override fun onSuccess(userid: String) {
        Logger.e("连接融成功！userid = $userid")
    }

    override fun onDatabaseOpened(code: RongIMClient.DatabaseOpenStatus) {}

    override fun onError(error: RongIMClient.ConnectionErrorCode) {
        // A wrong token gets its own message, an already-existing connection shows nothing, and
        // any other error code is shown as its numeric value.
        if (error == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
            Toast.makeText(application, "ryToken不正确，请重试", Toast.LENGTH_SHORT).show()
        } else if (error != RongIMClient.ConnectionErrorCode.RC_CONNECTION_EXIST) Toast.makeText(
            application,
            error.value.toString(),
            Toast.LENGTH_SHORT
        ).show()
    }
}
