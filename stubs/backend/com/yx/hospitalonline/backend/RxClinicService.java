// Backend stand-in (the real hospital backend is not available): clinicService — saving a
// consult's medical record (table caseRecords, the one ChatClinicService lists), and signing it.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/**
 * addCaseRecord keeps the request's fields as columns (complaint -> COMPLAINT, diagnose ->
 * DIAGNOSE (JSON of {"illName"...}), bizId -> BIZ_ID ...; pId -> PATIENT_ID): recordId.
 * updataCaseRecord rewrites the given fields of recordId (a signature: stampPic, signTime).
 */
public final class RxClinicService extends BackendService {

    public RxClinicService() {
        super("clinicService");
        on("addCaseRecord", this::addCaseRecord);
        on("updataCaseRecord", this::updataCaseRecord);
    }

    private JsonObject addCaseRecord(Call c) {
        if (!c.has("diagnose") || "[]".equals(c.str("diagnose").trim())) {
            return fail("请选择诊断");
        }
        JsonObject row = new JsonObject();
        String id = c.store.nextId("caseRecords", "RECORD_ID");
        row.addProperty("RECORD_ID", id);
        applyParams(row, c, "pId");
        row.addProperty("PATIENT_ID", c.str("pId"));
        row.addProperty("ORG_NAME", Store.str(c.store.find("orgs", "ORG_ID", c.str("orgId")), "ORG_NAME"));
        row.addProperty("CREATE_TIME", Store.now());
        row.addProperty("OP_TIME", Store.now());
        c.store.insert("caseRecords", row);
        JsonObject r = ok();
        r.addProperty("recordId", id);
        return r;
    }

    private JsonObject updataCaseRecord(Call c) {
        JsonObject row = c.store.find("caseRecords", "RECORD_ID", c.str("recordId"));
        if (row == null) {
            return fail("病历不存在");
        }
        applyParams(row, c, "recordId", "pId");
        row.addProperty("OP_TIME", Store.now());
        JsonObject r = ok();
        r.addProperty("recordId", Store.str(row, "RECORD_ID"));
        return r;
    }
}
