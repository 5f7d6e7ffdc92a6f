// Backend stand-in (the real hospital backend is not available): userService printParams2Log — a
// report (举报) a doctor files from the chat: the text and the uploaded pictures' keys, kept in
// table chatReports (ID, RC_USER the staff id, CONTENT, IMGS a JSON array, CREATE_TIME).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ChatReportService extends BackendService {

    public ChatReportService() {
        super("userService");
        on("printParams2Log", this::report);
    }

    private JsonObject report(Call call) {
        Call c = OrdersNursingService.flat(call);
        if (c.store.find("staff", "STAFF_ID", c.str("rcUser")) == null) return fail("医护不存在");
        if (!c.has("content")) return fail("请输入举报相关信息");
        JsonElement imgs = c.raw("imgs");
        if (imgs != null && imgs.isJsonPrimitive()) imgs = JsonParser.parseString(imgs.getAsString());
        if (imgs == null || !imgs.isJsonArray() || imgs.getAsJsonArray().size() == 0) return fail("请上传举报图片");
        JsonObject row = new JsonObject();
        row.addProperty("ID", c.store.nextId("chatReports", "ID"));
        row.addProperty("RC_USER", c.str("rcUser"));
        row.addProperty("CONTENT", c.str("content"));
        row.add("IMGS", imgs.getAsJsonArray().deepCopy());
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("chatReports", row);
        return ok();
    }
}
