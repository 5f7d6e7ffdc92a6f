// Backend stand-in (the real hospital backend is not available): clinicService — a patient's
// online medical records (table caseRecords: RECORD_ID, BIZ_ID, BIZ_TYPE, STAFF_USER_ID, USER_ID,
// PATIENT_ID, ORG_ID, DIAGNOSE (JSON array of {"illName"}), COMPLAINT, ..., OP_TIME), as the chat
// and the records screens list them; getQrcodeImg: the room of an audio/video call started from
// the chat is reported (table callRooms: ROOM_ID, DZ_ID, STAFF_USER_ID, USER_ID, SRC_TYPE,
// CALL_TYPE 0 video / 1 audio, CREATE_TIME).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.List;

public final class ChatClinicService extends BackendService {

    public ChatClinicService() {
        super("clinicService");
        on("getCaseRecords", this::getCaseRecords);
        on("getQrcodeImg", this::getQrcodeImg);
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

    /** Records by staffUserId, bizId, bizType (one or a comma list), pId, orgId, userId; newest first; list. */
    private JsonObject getCaseRecords(Call c) {
        List<JsonObject> rows = c.store.filter("caseRecords", r ->
                match(c, "staffUserId", r, "STAFF_USER_ID") && match(c, "bizId", r, "BIZ_ID")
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
