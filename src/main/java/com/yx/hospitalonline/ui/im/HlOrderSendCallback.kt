package com.yx.hospitalonline.ui.im

import android.util.Log
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * Send callback of the nursing-order card that HomeCareActivity sends once the order is created.
 * The order exists either way, so its nursing record is added (which then clears the cart and
 * closes the screen) whether or not the card reached the chat; a failed send is only logged.
 */
class HlOrderSendCallback(
    private val activity: HomeCareActivity
) : IRongCallback.ISendMessageCallback {

    override fun onAttached(message: Message?) {}

    override fun onSuccess(message: Message?) {
        activity.addHlRecord()
    }

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        Log.e("HomeCareActivity", "nursing order message not sent: $errorCode")
        activity.addHlRecord()
    }
}
