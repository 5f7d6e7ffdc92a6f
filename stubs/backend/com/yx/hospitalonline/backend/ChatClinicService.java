// Backend stand-in (the real hospital backend is not available): clinicService — a patient's
// online medical records (table caseRecords: RECORD_ID, BIZ_ID, BIZ_TYPE, STAFF_USER_ID, USER_ID,
// PATIENT_ID, ORG_ID, DIAGNOSE (JSON array of {"illName"}), COMPLAINT, ..., OP_TIME), as the chat
// and the records screens list them; getQrcodeImg: the room of an audio/video call started from
// the chat is reported (table callRooms: ROOM_ID, DZ_ID, STAFF_USER_ID, USER_ID, SRC_TYPE,
// CALL_TYPE 0 video / 1 audio, CREATE_TIME); getPicFromCaseRecordsAndChat: the pictures of a
// patient's consults with a doctor, those given with the consult (dz.IMGS, an array of pictures) and
// those sent in its chat (the IM stand-in's image messages whose extra names the consult's dzId),
// each at the http address where the server serves it.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

public final class ChatClinicService extends BackendService {

    public ChatClinicService() {
        super("clinicService");
        on("getCaseRecords", this::getCaseRecords);
        on("getQrcodeImg", this::getQrcodeImg);
        on("getPicFromCaseRecordsAndChat", this::getPicFromCaseRecordsAndChat);
    }

    /** The consults of userId with staffId that hold pictures, newest first (CaseRecordBean rows): list, total. */
    private JsonObject getPicFromCaseRecordsAndChat(Call c) {
        List<JsonObject> consults = c.store.filter("dz", d -> c.str("staffId").equals(Store.str(d, "STAFF_ID"))
                && c.str("userId").equals(Store.str(d, "OP_USER_ID")));
        consults.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : consults) {
            JsonArray imgs = new JsonArray();
            for (com.google.gson.JsonElement url : d.has("IMGS") ? d.getAsJsonArray("IMGS") : new JsonArray()) {
                imgs.add(c.server.pictureUrl(url.getAsString()));
            }
            for (String url : chatPictures(Store.str(d, "DZ_ID"))) {
                imgs.add(c.server.pictureUrl(url));
            }
            if (imgs.size() == 0) {
                continue;
            }
            JsonObject patient = c.store.find("patients", "PATIENT_ID", Store.str(d, "PATIENT_ID"));
            JsonObject row = new JsonObject();
            row.addProperty("RN", rows.size() + 1);
            row.addProperty("CONSULT_ID", Store.str(d, "DZ_ID"));
            row.addProperty("CONSULT_CON", Store.str(d, "CONSULT_CON"));
            row.addProperty("CONSULT_TIME", Store.str(d, "CREATE_TIME"));
            row.addProperty("CONTENTS", imgs.size());
            row.addProperty("URL", imgs.get(0).getAsString());
            row.addProperty("USER_NAME", Store.str(patient, "NAME"));
            row.addProperty("USER_PHONE", Store.str(patient, "MOBILE"));
            row.add("imgs", imgs);
            rows.add(row);
        }
        JsonObject out = ok();
        out.add("list", array(page(rows, c)));
        out.addProperty("total", String.valueOf(rows.size()));
        return out;
    }

    /** The pictures sent in the chats (IM stand-in) whose extra names dzId, oldest first. */
    private static List<String> chatPictures(String dzId) {
        List<String> out = new ArrayList<>();
        IMStore im = IMStore.getInstance();
        for (Conversation conversation : im.getConversationList()) {
            for (Message m : im.getMessages(conversation.getConversationType(), conversation.getTargetId())) {
                if (!(m.getContent() instanceof ImageMessage)) {
                    continue;
                }
                ImageMessage image = (ImageMessage) m.getContent();
                String extra = image.getExtra();
                try {
                    JsonObject e = extra == null ? null : JsonParser.parseString(extra).getAsJsonObject();
                    if (e == null || !dzId.equals(Store.str(e, "dzId"))) {
                        continue;
                    }
                } catch (RuntimeException notJson) {
                    continue;
                }
                Object uri = image.getRemoteUri() != null ? image.getRemoteUri() : image.getLocalUri();
                if (uri != null) {
                    out.add(uri.toString());
                }
            }
        }
        return out;
    }

    private JsonObject getQrcodeImg(Call c) {
        if (c.str("dzId").isEmpty() || c.store.find("dz", "DZ_ID", c.str("dzId")) == null) {
            return fail("订单不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("ROOM_ID", c.str("roomId"));
        row.addProperty("DZ_ID", c.str("dzId"));
        row.addProperty("STAFF_USER_ID", c.str("staffUserId"));
        row.addProperty("USER_ID", c.str("userId"));
        row.addProperty("SRC_TYPE", c.str("srcType"));
        row.addProperty("CALL_TYPE", c.str("callType"));
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("callRooms", row);
        return ok();
    }

    /** Records by recordId, staffUserId, bizId, bizType (one or a comma list), pId, orgId, userId; newest first; list. */
    private JsonObject getCaseRecords(Call c) {
        List<JsonObject> rows = c.store.filter("caseRecords", r ->
                match(c, "recordId", r, "RECORD_ID") && match(c, "staffUserId", r, "STAFF_USER_ID") && match(c, "bizId", r, "BIZ_ID")
                        && match(c, "bizType", r, "BIZ_TYPE") && match(c, "pId", r, "PATIENT_ID")
                        && match(c, "orgId", r, "ORG_ID") && match(c, "userId", r, "USER_ID"));
        rows.sort(Store.byColumn("OP_TIME").reversed());
        JsonObject out = ok();
        out.add("list", array(page(rows, c)));
        return out;
    }

    private static boolean match(Call c, String param, JsonObject row, String column) {
        // A comma separated value (e.g. bizType "CG,BLJL") matches any of its items.
        return !c.has(param) || c.str(param).isEmpty() || c.list(param).contains(Store.str(row, column));
    }
}
