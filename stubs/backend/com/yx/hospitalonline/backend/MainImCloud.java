// Backend stand-in (the real hospital backend is not available): its side of the IM cloud. When
// login issues a user's IM token, the token is registered with the IM stand-in (io.rong.imlib.IMStore,
// in the same process), and the IM messages of table imMessages that concern the user are put into
// the user's conversations there: a consult's chat, the IM group its order names (dz.RY_GROUP_ID,
// "PATIENTID_STAFFID"), for a row with GROUP_ID, else the private chat with the other side; titled
// with the other side's patient name. Messages the backend sends through the IM cloud (send) reach
// the user signed in here, in a conversation titled so too when it is new. The team consults' groups
// the user is in (imGroupMembers of the order's RY_GROUP_ID; the app chats there under the order's
// DZ_ID) are named with the patient's name, for when their conversation first comes.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Table imMessages: MSG_ID, FROM_USER_ID, TO_USER_ID, GROUP_ID (optional), TEXT, SENT_TIME, READ ("1": read). */
public final class MainImCloud {

    private MainImCloud() {
    }

    /**
     * Registers token for userId and delivers the user's stored messages, oldest first, into the
     * conversations with the other side that the IM store does not hold yet.
     */
    public static void tokenIssued(Store store, String userId, String token) {
        IMStore im = IMStore.getInstance();
        im.registerToken(token, userId);
        List<JsonObject> rows = new ArrayList<>(store.filter("imMessages",
                m -> userId.equals(Store.str(m, "FROM_USER_ID")) || userId.equals(Store.str(m, "TO_USER_ID"))));
        rows.sort(Store.byColumn("SENT_TIME"));
        List<Conversation> existing = im.getConversationList();
        for (JsonObject m : rows) {
            boolean sent = userId.equals(Store.str(m, "FROM_USER_ID"));
            String other = Store.str(m, sent ? "TO_USER_ID" : "FROM_USER_ID");
            String group = Store.str(m, "GROUP_ID");
            Conversation.ConversationType type = group.isEmpty()
                    ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.GROUP;
            String target = group.isEmpty() ? other : group;
            if (existing.stream().anyMatch(c -> c.getConversationType() == type && target.equals(c.getTargetId()))) {
                continue;
            }
            open(store, type, target, other);
            im.insertMessage(type, target, sent ? userId : other,
                    sent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE,
                    TextMessage.obtain(Store.str(m, "TEXT")), time(Store.str(m, "SENT_TIME")));
            if (sent || "1".equals(Store.str(m, "READ"))) {
                im.clearUnread(type, target);
            }
        }
        for (JsonObject member : store.where("imGroupMembers", "USER_ID", userId)) {
            JsonObject dz = store.find("dz", "RY_GROUP_ID", Store.str(member, "GROUP_ID"));
            if (dz != null && "DZ_KFGL_ZX".equals(Store.str(dz, "DZ_TYPE"))) {
                im.putGroupTitle(Store.str(dz, "DZ_ID"), nameOf(store, Store.str(dz, "OP_USER_ID")));
            }
        }
    }

    /** Puts the conversation into the IM store titled with the other side's name, unless it is there. */
    private static void open(Store store, Conversation.ConversationType type, String target, String other) {
        IMStore im = IMStore.getInstance();
        if (im.getConversation(type, target) == null) {
            String name = nameOf(store, other);
            im.putUserInfo(new UserInfo(other, name, null));
            im.insertConversation(type, target, name, null);
        }
    }

    /**
     * The IM cloud delivers content (its object name and JSON) from fromUserId in the conversation
     * to toUserId, when that user is the one connected here; on the app's main thread, where the IM
     * SDK calls its listeners.
     */
    static void send(Store store, String toUserId, Conversation.ConversationType type, String targetId, String fromUserId,
                     String objectName, JsonObject content) {
        IMStore im = IMStore.getInstance();
        if (!im.isConnected() || !toUserId.equals(im.getCurrentUserId())) {
            return;
        }
        byte[] data = content.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            open(store, type, targetId, fromUserId);
            im.receiveMessage(type, targetId, fromUserId, im.decode(objectName, data));
        });
    }

    /** The default patient's name of an account, else its user name, else the id. */
    private static String nameOf(Store store, String userId) {
        JsonObject patient = store.find("patients", p -> userId.equals(Store.str(p, "USER_ID"))
                && "1".equals(Store.str(p, "IS_DEFAULT")));
        if (patient == null) {
            patient = store.find("patients", "USER_ID", userId);
        }
        if (patient != null) {
            return Store.str(patient, "NAME");
        }
        JsonObject user = store.find("users", "USER_ID", userId);
        return user != null && !Store.str(user, "NAME_CN").isEmpty() ? Store.str(user, "NAME_CN") : userId;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }
}
