// Stand-in for the Rong Cloud IMKit (io.rong.imkit.RongIM): the kit's entry point. It delegates to
// RongIMClient and the in-memory IMStore, adds the kit's parts — the send listener around sends, the
// message interceptor and extension modules on received messages, the registries in RongContext —
// and opens conversations through the rong://<package>/conversation/<type> URI.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IMStore;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final String TAG = "RongIM";

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    /** Sees each received message first; true drops it before the receive listener. */
    public interface MessageInterceptor {
        boolean intercept(Message message);
    }

    public interface OnSendMessageListener {
        /** May change the message; returning null cancels the send. */
        Message onSend(Message message);

        /** code is null on success. */
        boolean onSent(Message message, SentMessageErrorCode code);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Taps in a conversation's message list; true means handled (the default is skipped). */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
                                    UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                        UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Taps in a conversation list; true means handled (the default is skipped). */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType,
                                            String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                                String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static volatile String sAppKey;

    private volatile OnSendMessageListener sendMessageListener;
    private volatile MessageInterceptor messageInterceptor;

    static {
        IMStore.getInstance().setReceiveFilter(message -> INSTANCE.onReceived(message));
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    static String getAppKey() {
        return sAppKey;
    }

    /** Keeps the application context and initialises the registered extension modules. */
    public static void init(Context context, String appKey) {
        // Unlike IMKit's init, this stub does not initialise RongIMClient. It only keeps the
        // context and passes the key to the extension modules. A second call with the same key
        // returns before the modules are told again.
        Context app = context.getApplicationContext();
        RongContext.getInstance().setContext(app != null ? app : context);
        if (appKey != null && appKey.equals(sAppKey)) {
            return;
        }
        sAppKey = appKey;
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onInit(appKey);
        }
    }

    /** RongIMClient.connect, then the extension modules hear about the connection. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onConnect(token);
                }
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                if (callback != null) {
                    callback.onDatabaseOpened(status);
                }
            }
        });
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().setConversationClickListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored in this stub. The provider is stored as it is, whatever the
        // flag.
        RongContext.getInstance().setUserInfoProvider(provider);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        messageInterceptor = interceptor;
    }

    /** Interceptor first, then the extension modules. */
    private boolean onReceived(Message message) {
        MessageInterceptor interceptor = messageInterceptor;
        if (interceptor != null && interceptor.intercept(message)) {
            return true;
        }
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onReceivedMessage(message);
        }
        return false;
    }

    /** The send listener's onSend may change or cancel the message; it hears onSent afterwards. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        final Message toSend = listener == null ? message : listener.onSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message m) {
                        if (callback != null) {
                            callback.onAttached(m);
                        }
                    }

                    @Override
                    public void onSuccess(Message m) {
                        if (listener != null) {
                            listener.onSent(m, null);
                        }
                        if (callback != null) {
                            callback.onSuccess(m);
                        }
                    }

                    @Override
                    public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                        if (listener != null) {
                            // Every failed send reaches onSent as UNKNOWN in this stub, whatever
                            // errorCode says. IMKit maps some errors, such as a sender not in the
                            // group or blocked by a blacklist, to their own SentMessageErrorCode
                            // values.
                            listener.onSent(m, SentMessageErrorCode.UNKNOWN);
                        }
                        if (callback != null) {
                            callback.onError(m, errorCode);
                        }
                    }
                });
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        final Message toSend = listener == null ? message : listener.onSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendImageMessage(toSend, pushContent, pushData,
                new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message m) {
                        if (callback != null) {
                            callback.onAttached(m);
                        }
                    }

                    @Override
                    public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                        if (listener != null) {
                            // As in sendMessage, each failure is reported to the send listener as
                            // UNKNOWN, regardless of errorCode.
                            listener.onSent(m, SentMessageErrorCode.UNKNOWN);
                        }
                        if (callback != null) {
                            callback.onError(m, errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(Message m) {
                        if (listener != null) {
                            listener.onSent(m, null);
                        }
                        if (callback != null) {
                            callback.onSuccess(m);
                        }
                    }

                    @Override
                    public void onProgress(Message m, int progress) {
                        if (callback != null) {
                            callback.onProgress(m, progress);
                        }
                    }
                });
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        IMStore.getInstance().putUserInfo(userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        IMStore.getInstance().setCurrentUserInfo(userInfo);
    }

    /**
     * Opens the conversation screen: an ACTION_VIEW intent for
     * rong://<package>/conversation/<type>?targetId=..&title=.., limited to this package.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId,
                                  String title, Bundle extras) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startConversation: no activity for " + uri);
        }
    }

    /** Disconnects; the extension modules hear about it. Stored conversations stay. */
    public void logout() {
        RongIMClient.getInstance().logout();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
    }

    public void disconnect() {
        // In IMKit, disconnect keeps push delivery while logout stops it. In this stub disconnect
        // simply calls logout, so the two behave the same.
        logout();
    }
}
