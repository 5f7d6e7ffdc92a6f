package com.yx.hospitalonline.ui.im

import android.util.Log
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * Send callback of the medicine/equipment order card that ChatActivity sends after an order is
 * made (request code 500). The card shows in the chat by itself; only a failure is logged.
 */
class ChatMedicineEquipmentSendCallback : IRongCallback.ISendMessageCallback {
    override fun onAttached(message: Message?) {}

    override fun onSuccess(message: Message?) {}

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        Log.e("ChatActivity", "medicine equipment message not sent: $errorCode")
    }
}
