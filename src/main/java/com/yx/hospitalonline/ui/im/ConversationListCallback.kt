/*
 * Result callback for fetching the conversation list: on success the list is only written to the
 * debug log, and failures are ignored.
 */
package com.yx.hospitalonline.ui.im

import com.yx.hospitalonline.utils.log.Logger

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

class ConversationListCallback : RongIMClient.ResultCallback<List<Conversation>>() {
    override fun onSuccess(conversations: List<Conversation>?) {
        Logger.d("list-$conversations")
    }

    override fun onError(p0: RongIMClient.ErrorCode?) {
        // 获取会话列表失败。ErrorCode 会话列表获取失败的错误码。
    }
}
