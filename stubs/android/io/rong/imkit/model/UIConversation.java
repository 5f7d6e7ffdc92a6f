// Stand-in for the Rong Cloud IMKit (io.rong.imkit.model.UIConversation): a stored conversation as
// shown in a conversation list row (title, portrait, latest content, unread count, time).
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private Uri iconUrl;
    private MessageContent messageContent;
    private String senderId;
    private int unReadMessageCount;
    private long time;
    private boolean top;
    private boolean gathered;

    private UIConversation() {
    }

    /**
     * Title and portrait come from the conversation, else from the user cache (the user info
     * provider is asked for a missing title), else the title is the target id. gatherState makes a
     * row standing for all conversations of the conversation's type (titled by the type).
     */
    public static UIConversation obtain(Context context, Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.targetId = conversation.getTargetId();
        ui.messageContent = conversation.getLatestMessage();
        ui.senderId = conversation.getSenderUserId();
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.time = conversation.getSentTime();
        ui.top = conversation.isTop();
        RongContext rong = RongContext.getInstance();
        ui.gathered = gatherState;
        if (gatherState) {
            ui.title = gatheredTitle(conversation.getConversationType());
        } else if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
            ui.title = conversation.getConversationTitle();
        } else {
            UserInfo user = rong.getUserInfo(conversation.getTargetId());
            ui.title = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : conversation.getTargetId();
        }
        if (!TextUtils.isEmpty(conversation.getPortraitUrl())) {
            ui.iconUrl = Uri.parse(conversation.getPortraitUrl());
        } else {
            UserInfo user = rong.getUserInfoFromCache(conversation.getTargetId());
            ui.iconUrl = user == null ? null : user.getPortraitUri();
        }
        return ui;
    }

    private static String gatheredTitle(Conversation.ConversationType type) {
        switch (type) {
            case SYSTEM:
                return "系统消息";
            case GROUP:
                return "群聊";
            case DISCUSSION:
                return "讨论组";
            case CUSTOMER_SERVICE:
                return "客服";
            default:
                return "单聊";
        }
    }

    /** True for a row standing for all conversations of its type. */
    public boolean isGathered() {
        return gathered;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public void setUIConversationTitle(String title) {
        this.title = title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public String getConversationSenderId() {
        return senderId;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int count) {
        unReadMessageCount = count;
    }

    public long getUIConversationTime() {
        return time;
    }

    public boolean isTop() {
        return top;
    }
}
