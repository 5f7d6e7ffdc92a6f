// Backend stand-in (the real hospital backend is not available): a doctor's often-used phrases
// (common language, by comType: 10 care reminders of the follow-up centre, others quick replies).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** Table commonLng: ID, DOC_USER_ID, COM_TYPE, COM_VAL, STATUS, CREATE_TIME. */
public final class FollowupPresService extends BackendService {

    public FollowupPresService() {
        super("presService");
        on("findCommonLng", this::findCommonLng);
        on("addCommonLng", this::addCommonLng);
        on("delCommonLng", this::delCommonLng);
    }

    private JsonObject findCommonLng(Call c) {
        String doc = c.str("docUserId");
        String type = c.str("comType");
        List<JsonObject> rows = c.store.filter("commonLng", r -> doc.equals(Store.str(r, "DOC_USER_ID"))
                && (type.isEmpty() || type.equals(Store.str(r, "COM_TYPE"))));
        JsonArray a = new JsonArray();
        int rn = Math.max(0, c.intParam("MIN_ROWS", 0));
        for (JsonObject row : page(rows, c)) {
            JsonObject o = row.deepCopy();
            o.addProperty("RN", String.valueOf(++rn));
            a.add(o);
        }
        JsonObject r = ok();
        r.add("list", a);
        return r;
    }

    private JsonObject addCommonLng(Call c) {
        if (c.str("comVal").trim().isEmpty()) return fail("请输入常用语");
        JsonObject row = new JsonObject();
        row.addProperty("ID", c.store.nextId("commonLng", "ID"));
        row.addProperty("DOC_USER_ID", c.str("docUserId"));
        row.addProperty("COM_TYPE", c.str("comType"));
        row.addProperty("COM_VAL", c.str("comVal"));
        row.addProperty("STATUS", "1");
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("commonLng", row);
        return ok();
    }

    private JsonObject delCommonLng(Call c) {
        String id = c.str("clId");
        String doc = c.str("docUserId");
        int n = c.store.remove("commonLng", r -> id.equals(Store.str(r, "ID")) && doc.equals(Store.str(r, "DOC_USER_ID")));
        return n == 0 ? fail("常用语不存在") : ok();
    }
}
