// Stand-in for the Rong Cloud IM SDK (io.rong.imlib.RongIMClient): the IM client API. There is no IM
// cloud; every call works on the in-memory IMStore and reports through its callback at once, on the
// calling thread.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ImageMessage;

import java.util.List;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        PARAMETER_ERROR(33003, "parameter error"),
        NOT_CONNECTED(30001, "not connected"),
        MESSAGE_NOT_FOUND(26002, "message not found");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public enum ConnectionErrorCode {
        UNKNOWN(-1),
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_CONNECTION_EXIST(34001);

        private final int code;

        ConnectionErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** Hears the connection change: connected, or ended because the account signed in elsewhere. */
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT, SERVER_INVALID
        }

        void onChanged(ConnectionStatus status);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        store().setConnectionStatusListener(listener);
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages are still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    private static IMStore store() {
        return IMStore.getInstance();
    }

    /** Succeeds for a non-empty token and reports the user id; a second connect reports RC_CONNECTION_EXIST. */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(token.trim())) {
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        if (store().isConnected()) {
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONNECTION_EXIST);
            }
            return;
        }
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        }
        // The user id comes from the in-memory store's connect, with no server involved; the real
        // client receives it from the Rong server once the server accepts the token.
        String userId = store().connect(token);
        if (callback != null) {
            callback.onSuccess(userId);
        }
        store().tellStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        store().setOnReceiveMessageListener(listener);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        store().registerMessageType(type);
    }

    public String getCurrentUserId() {
        return store().getCurrentUserId();
    }

    public void disconnect() {
        store().disconnect();
    }

    public void logout() {
        // Logout does exactly what disconnect does in this stub; in the real SDK, logout also
        // stops push notifications, while disconnect keeps them.
        store().disconnect();
    }

    private static boolean invalid(Message message) {
        return message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId());
    }

    /** Stores the message in its conversation and reports it attached and sent. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (invalid(message)) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        Message stored = store().storeOutgoing(message);
        if (callback != null) {
            callback.onAttached(stored);
            // onSuccess follows onAttached at once, on the calling thread, with no network round
            // trip; the real SDK calls it only after the server acknowledges the message.
            callback.onSuccess(stored);
        }
    }

    /** As sendMessage; the "upload" keeps the local file, which also becomes the remote address. */
    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 SendImageMessageCallback callback) {
        if (invalid(message)) {
            if (callback != null) {
                callback.onError(message, ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            if (image.getRemoteUri() == null) {
                image.setRemoteUri(image.getLocalUri());
            }
        }
        Message stored = store().storeOutgoing(message);
        if (callback != null) {
            callback.onAttached(stored);
            // Progress is reported once, at 100, right after attaching; the real SDK reports
            // progress repeatedly while the image uploads to its file server, before onSuccess.
            callback.onProgress(stored, 100);
            callback.onSuccess(stored);
        }
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        List<Conversation> list = store().getConversationList(types);
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /** Reports the conversation, or null when there is none. */
    public void getConversation(Conversation.ConversationType type, String targetId,
                                ResultCallback<Conversation> callback) {
        Conversation conversation = store().getConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(conversation);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed = store().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (messageIds == null || messageIds.length == 0) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        boolean deleted = store().deleteMessages(messageIds);
        if (callback != null) {
            callback.onSuccess(deleted);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        boolean done = store().setConversationToTop(type, targetId, isTop);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = store().getNotificationStatus(type, targetId);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || status == null) {
            if (callback != null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        store().setNotificationStatus(type, targetId, status);
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int count = store().getTotalUnreadCount();
        if (callback != null) {
            callback.onSuccess(count);
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               ResultCallback<Integer> callback) {
        int count = store().getUnreadCount(type, targetId);
        if (callback != null) {
            callback.onSuccess(count);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        boolean done = store().clearUnread(type, targetId);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        List<SearchConversationResult> results = store().search(keyword, types, objectNames);
        if (callback != null) {
            callback.onSuccess(results);
        }
    }
}
