// Backend stand-in (the real hospital backend is not available): presService — the pharmacist's
// review and the doctor's voiding of prescriptions (table prescriptions, see PresService).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/**
 * examPresInfo: presStatus given ("11" failed review, "12" voided) sets it; without one the
 * prescription passes review ("1"). The reviewer and result (auditDocId, auditDocName, auditResult)
 * are kept as AUDIT_DOC_ID, AUDIT_DOC_NAME, AUDIT_RESULT.
 */
public final class RxPresService extends BackendService {

    public RxPresService() {
        super("presService");
        on("examPresInfo", this::examPresInfo);
    }

    private JsonObject examPresInfo(Call c) {
        JsonObject pres = c.store.find("prescriptions", "PRES_ID", c.str("presId"));
        if (pres == null) {
            return fail("处方不存在");
        }
        String status = c.has("presStatus") ? c.str("presStatus") : "1";
        if ("11".equals(status) && !c.has("auditResult")) {
            return fail("请填写不通过原因");
        }
        pres.addProperty("PRES_STATUS", status);
        if (c.has("auditDocId")) {
            pres.addProperty("AUDIT_DOC_ID", c.str("auditDocId"));
            pres.addProperty("AUDIT_DOC_NAME", c.str("auditDocName"));
            JsonObject user = c.store.find("users", "USER_ID", c.str("auditDocId"));
            pres.addProperty("AUDIT_DOC_TEL", Store.str(user, "MOBILE"));
        }
        if (c.has("auditResult")) {
            pres.addProperty("AUDIT_RESULT", c.str("auditResult"));
            pres.addProperty("AUDIT_TIME", Store.now());
        }
        return ok();
    }
}
