// Stand-in for the Rong Cloud IM SDK: the in-memory store that replaces the IM cloud and the SDK's
// local database. RongIMClient and RongIM delegate to it. It keeps the registered message types,
// the conversations with their messages, unread counts, pin and notification state, the user
// cache, the names the IM cloud gives the user's groups and the connection. Contents pass through
// encode() and the registered type's byte[] constructor, looked up by MessageTag value, as they
// would over the wire.
// insertConversation / insertMessage are for seeding and tests; receiveMessage simulates a message
// arriving from the other side (interceptor and receive listeners are told); kickOffline simulates
// the account signing in on another device.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UnknownMessage;
import io.rong.imlib.model.UserInfo;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IMStore {

    /** Told after any change of conversations or messages (on the thread that made it). */
    public interface Observer {
        void onStoreChanged();
    }

    /** Runs first for each received message; true means it was intercepted (listeners not told). */
    public interface ReceiveFilter {
        boolean filter(Message message);
    }

    private static final class Entry {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        Entry(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private static final IMStore INSTANCE = new IMStore();

    public static IMStore getInstance() {
        return INSTANCE;
    }

    private final Map<String, Class<? extends MessageContent>> types = new LinkedHashMap<>();
    private Map<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, Map<String, Entry>> userEntries = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, String> groupTitles = new HashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private int nextMessageId = 1;
    private String token;
    private String currentUserId;
    private UserInfo currentUserInfo;
    private RongIMClient.OnReceiveMessageListener receiveListener;
    private RongIMClient.ConnectionStatusListener statusListener;
    private ReceiveFilter receiveFilter;

    private IMStore() {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(HQVoiceMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    // ---- message types ----

    /** Registers the type; stored messages of its object name that were unknown are decoded again. */
    public synchronized void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        types.put(tag.value(), type);
        for (Entry entry : entries.values()) {
            for (Message message : entry.messages) {
                if (message.getContent() instanceof UnknownMessage && tag.value().equals(message.getObjectName())) {
                    message.setContent(decode(tag.value(), message.getContent().encode()));
                    if (entry.conversation.getLatestMessageId() == message.getMessageId()) {
                        entry.conversation.setLatestMessage(message.getContent());
                    }
                }
            }
        }
    }

    public synchronized Class<? extends MessageContent> getMessageType(String objectName) {
        return types.get(objectName);
    }

    public static String objectNameOf(MessageContent content) {
        if (content instanceof UnknownMessage) {
            return ((UnknownMessage) content).getObjectName();
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : content.getClass().getName();
    }

    public static int flagOf(MessageContent content) {
        if (content instanceof UnknownMessage) {
            return MessageTag.ISPERSISTED;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag != null ? tag.flag() : MessageTag.ISPERSISTED;
    }

    /** Builds the content of the type registered for objectName from its bytes. */
    public MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = getMessageType(objectName);
        if (type == null || data == null) {
            return new UnknownMessage(objectName, data);
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            return new UnknownMessage(objectName, data);
        }
    }

    /** The content as the receiving side sees it: encoded, then decoded by its registered type. */
    public MessageContent transmit(MessageContent content) {
        byte[] data = content.encode();
        return data == null ? content : decode(objectNameOf(content), data);
    }

    // ---- connection and users ----

    /** Lets connect(token) report this user id for the token. */
    public synchronized void registerToken(String token, String userId) {
        tokenUsers.put(token, userId);
    }

    /** Connects; returns the user id (registered for the token, else the current user, else the token). */
    synchronized String connect(String token) {
        this.token = token;
        String userId = tokenUsers.get(token);
        if (userId == null && currentUserInfo != null) {
            userId = currentUserInfo.getUserId();
        }
        currentUserId = userId != null ? userId : token;
        entries = userEntries.computeIfAbsent(currentUserId, u -> entries);
        return currentUserId;
    }

    public synchronized void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    void tellStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongIMClient.ConnectionStatusListener listener;
        synchronized (this) {
            listener = statusListener;
        }
        if (listener != null) {
            listener.onChanged(status);
        }
    }

    /**
     * The account signed in on another device: the connection ends and the status listener hears
     * KICKED_OFFLINE_BY_OTHER_CLIENT. Nothing happens when not connected.
     */
    public void kickOffline() {
        synchronized (this) {
            if (token == null) {
                return;
            }
            token = null;
        }
        tellStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public synchronized boolean isConnected() {
        return token != null;
    }

    /** Ends the connection; the user's conversations stay his, and the list is empty until the next connect. */
    synchronized void disconnect() {
        token = null;
        entries = new LinkedHashMap<>();
    }

    public synchronized String getCurrentUserId() {
        if (currentUserId != null) {
            return currentUserId;
        }
        return currentUserInfo != null ? currentUserInfo.getUserId() : null;
    }

    public synchronized void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) {
            users.put(userInfo.getUserId(), userInfo);
        }
    }

    public synchronized UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void putUserInfo(UserInfo userInfo) {
        synchronized (this) {
            if (userInfo == null || userInfo.getUserId() == null) {
                return;
            }
            users.put(userInfo.getUserId(), userInfo);
        }
        notifyObservers();
    }

    public synchronized UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    /** The IM cloud's name of a group the user is in: its conversation's title when first stored. */
    public synchronized void putGroupTitle(String groupId, String title) {
        groupTitles.put(groupId, title);
    }

    /** True when the signed-in user is in the group: the IM cloud named it, or its conversation is here. */
    public synchronized boolean isGroup(String groupId) {
        return groupTitles.containsKey(groupId) || getConversation(Conversation.ConversationType.GROUP, groupId) != null;
    }

    // ---- listeners ----

    public synchronized void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public synchronized void setReceiveFilter(ReceiveFilter filter) {
        receiveFilter = filter;
    }

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    private void notifyObservers() {
        for (Observer observer : observers) {
            observer.onStoreChanged();
        }
    }

    // ---- seeding and incoming messages ----

    /** Creates the conversation if needed and sets its title and portrait (null leaves them). */
    public Conversation insertConversation(Conversation.ConversationType type, String targetId, String title,
                                           String portraitUrl) {
        Conversation conversation;
        synchronized (this) {
            conversation = entry(type, targetId).conversation;
            if (title != null) {
                conversation.setConversationTitle(title);
            }
            if (portraitUrl != null) {
                conversation.setPortraitUrl(portraitUrl);
            }
        }
        notifyObservers();
        return conversation;
    }

    /** Stores a message (sent or received) without telling listeners; returns the stored message. */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 Message.MessageDirection direction, MessageContent content, long sentTime) {
        Message message = Message.obtain(targetId, type, transmit(content));
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(direction);
        message.setSentTime(sentTime);
        message.setReceivedTime(sentTime);
        message.setSentStatus(direction == Message.MessageDirection.SEND
                ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
        synchronized (this) {
            message.setMessageId(nextMessageId++);
            store(message, true);
        }
        notifyObservers();
        return message;
    }

    /** Same, with the content given as its object name and JSON text (as encode() would give). */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 Message.MessageDirection direction, String objectName, String json,
                                 long sentTime) {
        MessageContent content = decode(objectName, json == null ? null : json.getBytes(StandardCharsets.UTF_8));
        return insertMessage(type, targetId, senderUserId, direction, content, sentTime);
    }

    /**
     * A message arrives from senderUserId: it is stored (if its type is persisted), counted as
     * unread (if counted), then the interceptor and the receive listener are told.
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        long now = System.currentTimeMillis();
        Message message = Message.obtain(targetId, type, transmit(content));
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSentTime(now);
        message.setReceivedTime(now);
        ReceiveFilter filter;
        RongIMClient.OnReceiveMessageListener listener;
        synchronized (this) {
            message.setMessageId(nextMessageId++);
            store(message, (flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0);
            filter = receiveFilter;
            listener = receiveListener;
        }
        if (filter == null || !filter.filter(message)) {
            if (listener != null) {
                listener.onReceived(message, 0);
            }
        }
        notifyObservers();
        return message;
    }

    /** Stores a message being sent by the current user; used by RongIMClient.sendMessage. */
    Message storeOutgoing(Message message) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            message.setContent(transmit(message.getContent()));
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(getCurrentUserId());
            message.setSentTime(now);
            message.setReceivedTime(now);
            message.setSentStatus(Message.SentStatus.SENT);
            message.setMessageId(nextMessageId++);
            store(message, (flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0);
        }
        notifyObservers();
        return message;
    }

    private void store(Message message, boolean persist) {
        if (!persist) {
            return;
        }
        Entry entry = entry(message.getConversationType(), message.getTargetId());
        entry.messages.add(message);
        Conversation conversation = entry.conversation;
        setLatest(conversation, message);
        if (isUnread(message)) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    /** A received, counted message not read yet. */
    private static boolean isUnread(Message message) {
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && message.getSentStatus() == Message.SentStatus.RECEIVED
                && (flagOf(message.getContent()) & MessageTag.ISCOUNTED) != 0;
    }

    private static void setLatest(Conversation conversation, Message message) {
        conversation.setLatestMessage(message == null ? null : message.getContent());
        conversation.setLatestMessageId(message == null ? 0 : message.getMessageId());
        conversation.setObjectName(message == null ? null : message.getObjectName());
        conversation.setSenderUserId(message == null ? null : message.getSenderUserId());
        conversation.setSentTime(message == null ? 0 : message.getSentTime());
        conversation.setReceivedTime(message == null ? 0 : message.getReceivedTime());
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "" : type.getName()) + "/" + targetId;
    }

    private Entry entry(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(Conversation.obtain(type, targetId,
                    type == Conversation.ConversationType.GROUP ? groupTitles.get(targetId) : null));
            Conversation.ConversationNotificationStatus status = notificationStatus.get(key);
            if (status != null) {
                entry.conversation.setNotificationStatus(status);
            }
            entries.put(key, entry);
        }
        return entry;
    }

    // ---- queries and changes ----

    /** Conversations of the given types (all when none given), pinned first, then newest first. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = types == null ? Collections.emptyList() : Arrays.asList(types);
        List<Conversation> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (wanted.isEmpty() || wanted.contains(entry.conversation.getConversationType())) {
                list.add(entry.conversation);
            }
        }
        Collections.sort(list, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getSentTime(), a.getSentTime());
        });
        return list;
    }

    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Entry entry = entries.get(key(type, targetId));
        return entry == null ? null : entry.conversation;
    }

    /** The conversation's stored messages, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Entry entry = entries.get(key(type, targetId));
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.messages);
    }

    public synchronized Message getMessage(int messageId) {
        for (Entry entry : entries.values()) {
            for (Message message : entry.messages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Deletes the messages with these ids; true if any was found. */
    public boolean deleteMessages(int[] messageIds) {
        boolean found = false;
        synchronized (this) {
            if (messageIds == null) {
                return false;
            }
            for (Entry entry : entries.values()) {
                boolean changed = false;
                for (Iterator<Message> it = entry.messages.iterator(); it.hasNext(); ) {
                    Message message = it.next();
                    for (int id : messageIds) {
                        if (message.getMessageId() == id) {
                            it.remove();
                            changed = true;
                            if (isUnread(message)) {
                                Conversation c = entry.conversation;
                                c.setUnreadMessageCount(Math.max(0, c.getUnreadMessageCount() - 1));
                            }
                            break;
                        }
                    }
                }
                if (changed) {
                    found = true;
                    List<Message> left = entry.messages;
                    setLatest(entry.conversation, left.isEmpty() ? null : left.get(left.size() - 1));
                }
            }
        }
        if (found) {
            notifyObservers();
        }
        return found;
    }

    /** Removes the conversation and its messages; true if it existed. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            removed = entries.remove(key(type, targetId)) != null;
        }
        if (removed) {
            notifyObservers();
        }
        return removed;
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Entry entry : entries.values()) {
            total += entry.conversation.getUnreadMessageCount();
        }
        return total;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Entry entry = entries.get(key(type, targetId));
        return entry == null ? 0 : entry.conversation.getUnreadMessageCount();
    }

    public boolean clearUnread(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Entry entry = entries.get(key(type, targetId));
            if (entry == null || entry.conversation.getUnreadMessageCount() == 0) {
                return entry != null;
            }
            entry.conversation.setUnreadMessageCount(0);
            for (Message message : entry.messages) {
                if (message.getSentStatus() == Message.SentStatus.RECEIVED) {
                    message.setSentStatus(Message.SentStatus.READ);
                }
            }
        }
        notifyObservers();
        return true;
    }

    /** Pins or unpins, creating the conversation if it does not exist yet. */
    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean top) {
        synchronized (this) {
            entry(type, targetId).conversation.setTop(top);
        }
        notifyObservers();
        return true;
    }

    public synchronized Conversation.ConversationNotificationStatus getNotificationStatus(
            Conversation.ConversationType type, String targetId) {
        Conversation.ConversationNotificationStatus status = notificationStatus.get(key(type, targetId));
        return status != null ? status : Conversation.ConversationNotificationStatus.NOTIFY;
    }

    public synchronized void setNotificationStatus(Conversation.ConversationType type, String targetId,
                                                   Conversation.ConversationNotificationStatus status) {
        notificationStatus.put(key(type, targetId), status);
        Entry entry = entries.get(key(type, targetId));
        if (entry != null) {
            entry.conversation.setNotificationStatus(status);
        }
    }

    /**
     * Conversations of the given types with messages of the given object names whose text contains
     * the keyword (text messages by their text, other types by their encoded form).
     */
    public synchronized List<SearchConversationResult> search(String keyword, Conversation.ConversationType[] types,
                                                              String[] objectNames) {
        List<SearchConversationResult> results = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return results;
        }
        List<Conversation.ConversationType> wantedTypes = types == null ? Collections.emptyList() : Arrays.asList(types);
        List<String> wantedNames = objectNames == null ? Collections.emptyList() : Arrays.asList(objectNames);
        for (Entry entry : entries.values()) {
            if (!wantedTypes.isEmpty() && !wantedTypes.contains(entry.conversation.getConversationType())) {
                continue;
            }
            int count = 0;
            for (Message message : entry.messages) {
                if (!wantedNames.isEmpty() && !wantedNames.contains(message.getObjectName())) {
                    continue;
                }
                String text = searchableText(message.getContent());
                if (text != null && text.contains(keyword)) {
                    count++;
                }
            }
            if (count > 0) {
                results.add(new SearchConversationResult(entry.conversation, count));
            }
        }
        return results;
    }

    private static String searchableText(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        byte[] data = content == null ? null : content.encode();
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Forgets conversations, messages, users and the connection; registered types stay. */
    public void clear() {
        synchronized (this) {
            entries.clear();
            userEntries.clear();
            notificationStatus.clear();
            users.clear();
            groupTitles.clear();
            tokenUsers.clear();
            token = null;
            currentUserId = null;
            currentUserInfo = null;
            nextMessageId = 1;
        }
        notifyObservers();
    }
}
