package com.yx.hospitalonline.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a toast; empty text shows nothing. Safe to call from a background thread: the toast is
 * then posted to the main thread.
 */
fun Context.toast(msg: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    if (msg.isNullOrEmpty()) return
    val context = this
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(context, msg, duration).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, duration).show() }
    }
}

/** Same as context.toast(msg); a null context shows nothing. */
fun toast(context: Context?, msg: String?) {
    context?.toast(msg)
}
