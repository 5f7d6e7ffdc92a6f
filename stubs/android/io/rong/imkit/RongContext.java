// Stand-in for the Rong Cloud IMKit (io.rong.imkit.RongContext): the kit's registries — message item
// providers (by content class, from their @ProviderTag), the conversation and list listeners, the
// user info provider — and the user cache lookups (kept in IMStore).
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.HQVoiceMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * RongContext here is a plain object, not a Context as in IMKit, where it extends ContextWrapper.
 * It cannot be passed where a Context is expected, and getContext gives only what setContext
 * stored, null before that.
 */
public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> templates =
            new LinkedHashMap<>();
    private final Set<String> requestedUsers = new HashSet<>();
    private Context context;
    private RongIM.ConversationClickListener conversationClickListener;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private RongIM.UserInfoProvider userInfoProvider;

    private RongContext() {
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new ImageMessageItemProvider());
        registerMessageTemplate(new VoiceMessageItemProvider());
        registerMessageTemplate(new HQVoiceMessageItemProvider());
        registerMessageTemplate(new InfoNotificationMsgItemProvider());
        registerMessageTemplate(new UnknownMessageItemProvider());
    }

    /**
     * This always returns the single instance, built when the class loads with the six built-in
     * item providers already registered. IMKit's getInstance gives null until RongIM.init has
     * created it.
     */
    public static RongContext getInstance() {
        return INSTANCE;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    // ---- message item providers ----

    public synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The provider for this content class (or a superclass), else the one for unknown messages. */
    public synchronized IContainerItemProvider.MessageProvider<?> getMessageTemplate(
            Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider<?> provider = templates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return templates.get(UnknownMessage.class);
    }

    public static ProviderTag getProviderTag(IContainerItemProvider.MessageProvider<?> provider) {
        return provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
    }

    // ---- listeners ----

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        synchronized (this) {
            userInfoProvider = provider;
            requestedUsers.clear();
        }
    }

    // ---- users ----

    /**
     * The cached user; without one, a user made from a stored private (else group) conversation's
     * title and portrait (an empty Uri for none); else null.
     */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo user = IMStore.getInstance().getUserInfo(userId);
        if (user != null) {
            return user;
        }
        Conversation conversation = IMStore.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userId);
        if (conversation == null) {
            conversation = IMStore.getInstance().getConversation(Conversation.ConversationType.GROUP, userId);
        }
        if (conversation != null && !TextUtils.isEmpty(conversation.getConversationTitle())) {
            String portrait = conversation.getPortraitUrl();
            return new UserInfo(userId, conversation.getConversationTitle(), Uri.parse(portrait == null ? "" : portrait));
        }
        return null;
    }

    /**
     * The cached user; when not cached, the user info provider is asked once per user id (what it
     * returns is cached; it may also answer later through RongIM.refreshUserInfoCache).
     */
    public UserInfo getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        UserInfo user = IMStore.getInstance().getUserInfo(userId);
        if (user != null) {
            return user;
        }
        RongIM.UserInfoProvider provider;
        synchronized (this) {
            provider = userInfoProvider;
            if (provider == null || !requestedUsers.add(userId)) {
                return null;
            }
        }
        user = provider.getUserInfo(userId);
        if (user != null) {
            IMStore.getInstance().putUserInfo(user);
        }
        return user;
    }
}
