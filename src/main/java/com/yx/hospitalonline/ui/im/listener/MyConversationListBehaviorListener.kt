package com.yx.hospitalonline.ui.im.listener

import android.content.Context
import android.view.View
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.model.Conversation

/**
 * Every callback returns false, so the conversation list keeps the SDK's default behaviour for
 * clicks, long clicks and portrait taps.
 */
class MyConversationListBehaviorListener : RongIM.ConversationListBehaviorListener {
    override fun onConversationClick(
        context: Context,
        view: View,
        uiConversation: UIConversation
    ): Boolean {
        // Returning false lets the SDK open the conversation as usual.
        return false
    }

    override fun onConversationLongClick(
        context: Context,
        view: View,
        uiConversation: UIConversation
    ): Boolean {
        return false
    }

    /**
     * 会话头像点击事件拦截。
     */
    override fun onConversationPortraitClick(
        context: Context,
        conversationType: Conversation.ConversationType,
        targetId: String
    ): Boolean {
        return false
    }

    /**
     * 会话头像长按事件拦截。
     */
    override fun onConversationPortraitLongClick(
        context: Context,
        conversationType: Conversation.ConversationType,
        targetId: String
    ): Boolean {
        return false
    }
}
