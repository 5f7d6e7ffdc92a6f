/*
 * Send-message callback for nursing notifications; its attach, success and error hooks all ignore
 * their arguments.
 */
package com.yx.hospitalonline.ui.im

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class NursingNotificationCallback : IRongCallback.ISendMessageCallback {
    override fun onAttached(p0: Message?) {}

    override fun onSuccess(p0: Message?) {}

    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {}
}
