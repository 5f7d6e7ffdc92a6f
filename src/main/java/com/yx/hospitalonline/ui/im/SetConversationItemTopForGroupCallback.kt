/*
 * Group-conversation counterpart of SetConversationItemTopCallback with identical behaviour: after
 * a pin or unpin succeeds, isTop selects the set-top or cancel-top string, which is toasted on the
 * manager's context, and failures are dropped.
 */
package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.toast

import io.rong.imlib.RongIMClient

/**
 * IM会话相关设置项回调 --> 群会话相关
 */
class SetConversationItemTopForGroupCallback(private val isTop:Boolean, private val manager: IMManager) : RongIMClient.ResultCallback<Boolean>() {
    override fun onSuccess(p0: Boolean?) {
        if (isTop) {
            toast(
                manager.context,
                manager.context.getString(R.string.rc_conversation_list_dialog_set_top)
            )
        } else {
            toast(
                manager.context,
                manager.context.getString(R.string.rc_conversation_list_popup_cancel_top)
            )
        }
    }

    override fun onError(e: RongIMClient.ErrorCode) {}
}
