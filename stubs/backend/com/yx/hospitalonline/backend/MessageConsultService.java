// Backend stand-in (the real hospital backend is not available): consultService — the doctor's
// mass messages to chosen patients (sent as private IM text messages) and their history.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Table massMessages: HISTORY_ID, ROW_ID, SEND_USER_ID, USER_ID and USER_NAME (the receivers'
 * accounts and names, comma separated), MSG_TITLE, MSG_CONTENT, SRC_ID, SRC_TYPE, STATUS, TYPE,
 * CREATE_TIME. Each receiver also gets a row in imMessages (see MainImCloud).
 */
public final class MessageConsultService extends BackendService {

    public MessageConsultService() {
        super("consultService");
        on("addMsg", this::addMsg);
        on("getMsgHistory", this::getMsgHistory);
    }

    /**
     * Stores the mass message and sends its content from sendUserId to every account of userId:
     * kept in imMessages and, when the sender is the IM stand-in's signed-in user, put into the
     * private conversation with that account.
     */
    private JsonObject addMsg(Call c) {
        List<String> receivers = c.list("userId");
        if (receivers.isEmpty()) {
            return fail("请选择患者");
        }
        if (!c.has("sendUserId")) {
            return fail("发送人不能为空");
        }
        if (!c.has("msgContent")) {
            return fail("请输入内容");
        }
        String sender = c.str("sendUserId");
        String content = c.str("msgContent");
        String now = Store.now();
        String id = c.store.nextId("massMessages", "HISTORY_ID");
        JsonObject row = new JsonObject();
        row.addProperty("HISTORY_ID", Integer.parseInt(id));
        row.addProperty("ROW_ID", Integer.parseInt(id));
        row.addProperty("SEND_USER_ID", c.intParam("sendUserId", 0));
        row.addProperty("USER_ID", String.join(",", receivers));
        row.addProperty("USER_NAME", String.join(",", c.list("userName")));
        row.addProperty("MSG_TITLE", c.str("msgTitle"));
        row.addProperty("MSG_CONTENT", content);
        row.addProperty("SRC_ID", c.str("srcId"));
        row.addProperty("SRC_TYPE", c.str("srcType"));
        row.addProperty("STATUS", c.str("status", "C"));
        row.addProperty("TYPE", c.str("type", "group"));
        row.addProperty("CREATE_TIME", now);
        c.store.insert("massMessages", row);

        IMStore im = IMStore.getInstance();
        boolean online = sender.equals(im.getCurrentUserId());
        for (String to : receivers) {
            JsonObject msg = new JsonObject();
            msg.addProperty("MSG_ID", c.store.nextId("imMessages", "MSG_ID"));
            msg.addProperty("FROM_USER_ID", sender);
            msg.addProperty("TO_USER_ID", to);
            msg.addProperty("TEXT", content);
            msg.addProperty("SENT_TIME", now);
            msg.addProperty("READ", "1");
            c.store.insert("imMessages", msg);
            if (online) {
                if (im.getConversation(Conversation.ConversationType.PRIVATE, to) == null) {
                    String name = nameOf(c.store, to);
                    im.putUserInfo(new UserInfo(to, name, null));
                    im.insertConversation(Conversation.ConversationType.PRIVATE, to, name, null);
                }
                im.insertMessage(Conversation.ConversationType.PRIVATE, to, sender,
                        Message.MessageDirection.SEND, TextMessage.obtain(content), System.currentTimeMillis());
            }
        }
        return ok();
    }

    /** The mass messages sent by sendUserId, newest first (msgs). */
    private JsonObject getMsgHistory(Call c) {
        String sender = c.str("sendUserId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : c.store.where("massMessages", "SEND_USER_ID", sender)) {
            rows.add(Store.copy(row));
        }
        rows.sort(Store.byColumn("HISTORY_ID").reversed());
        JsonObject r = ok();
        r.add("msgs", array(page(rows, c)));
        return r;
    }

    /** The account's default patient's name, else its user name, else the id. */
    private static String nameOf(Store store, String userId) {
        JsonObject patient = store.find("patients", p -> userId.equals(Store.str(p, "USER_ID"))
                && "1".equals(Store.str(p, "IS_DEFAULT")));
        if (patient != null) {
            return Store.str(patient, "NAME");
        }
        JsonObject user = store.find("users", "USER_ID", userId);
        return user != null && !Store.str(user, "NAME_CN").isEmpty() ? Store.str(user, "NAME_CN") : userId;
    }
}
