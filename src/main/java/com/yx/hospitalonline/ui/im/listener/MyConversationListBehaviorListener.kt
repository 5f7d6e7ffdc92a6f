package com.yx.hospitalonline.ui.im.listener

import android.content.Context
import android.view.View
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.RongIMExtraUtil
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIConversation
import io.rong.imlib.model.Conversation

/**
 * A tap on a conversation opens its chat as the message popups do (TabIMMessagePopView): through
 * IMManager, with the consult extra read from the latest message. The other callbacks return false,
 * so the conversation list keeps the SDK's default behaviour for long clicks and portrait taps.
 */
class MyConversationListBehaviorListener : RongIM.ConversationListBehaviorListener {
    override fun onConversationClick(
        context: Context,
        view: View,
        uiConversation: UIConversation
    ): Boolean {
        IMManager.getInstance().startConversationIM(context, uiConversation.conversationType,
            uiConversation.conversationTargetId, uiConversation.uiConversationTitle,
            RongIMExtraUtil.messageType(uiConversation.messageContent))
        return true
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
