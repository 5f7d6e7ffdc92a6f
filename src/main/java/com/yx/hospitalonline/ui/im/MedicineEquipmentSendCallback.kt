package com.yx.hospitalonline.ui.im

import android.util.Log
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * Send callback of the medicine/equipment order card that HomeCareActivity sends beside the
 * nursing order when the cart was not empty. The card shows in the chat by itself; only a failure
 * is logged.
 */
class MedicineEquipmentSendCallback : IRongCallback.ISendMessageCallback {
    override fun onAttached(message: Message?) {}

    override fun onSuccess(message: Message?) {}

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        Log.e("HomeCareActivity", "medicine equipment message not sent: $errorCode")
    }
}
