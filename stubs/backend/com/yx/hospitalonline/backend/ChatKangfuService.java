// Backend stand-in (the real hospital backend is not available): kangfuService — the wearable
// device (穿戴设备) bound to a consult order, table cdsb: DZ_ID, CDSB_NO.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

public final class ChatKangfuService extends BackendService {

    public ChatKangfuService() {
        super("kangfuService");
        on("findCdsbInfoByDzId", this::findCdsbInfoByDzId);
    }

    /** cdsbFlg "1" with cdsbNo when the order has a device, else "0". */
    private JsonObject findCdsbInfoByDzId(Call c) {
        JsonObject row = c.store.find("cdsb", "DZ_ID", c.str("dzId"));
        JsonObject out = ok();
        out.addProperty("cdsbFlg", row == null ? "0" : "1");
        out.addProperty("cdsbNo", row == null ? "" : Store.str(row, "CDSB_NO"));
        return out;
    }
}
