package com.yx.hospitalonline.ui.prescription

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * Send callback of the prescription card sent straight to the target id; the outcome is not used.
 */
class PreMessageCallbackById : IRongCallback.ISendMessageCallback {
    override fun onAttached(message: Message?) {
    }

    override fun onSuccess(message: Message?) {
    }

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
    }
}
