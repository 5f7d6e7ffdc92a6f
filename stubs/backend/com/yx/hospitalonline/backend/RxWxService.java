// Backend stand-in (the real hospital backend is not available): wxService.sendPresSucc2Msg: the patient's notice of a sent
// prescription (table presNotices).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

public final class RxWxService extends BackendService {
    public RxWxService() {
        super("wxService");
        on("sendPresSucc2Msg", c -> {
            JsonObject pres = c.store.find("prescriptions", "PRES_ID", c.str("presId"));
            if (pres == null) {
                return fail("处方不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("PRES_ID", c.str("presId"));
            row.addProperty("ORG_ID", c.str("orgId"));
            row.addProperty("AMS_USER_ID", Store.str(pres, "AMS_USER_ID"));
            row.addProperty("SEND_TIME", Store.now());
            c.store.insert("presNotices", row);
            return ok();
        });
    }
}
