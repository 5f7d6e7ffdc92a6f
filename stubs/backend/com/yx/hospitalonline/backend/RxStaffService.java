// Backend stand-in (the real hospital backend is not available): qingyangStaffService.judgeDrugAuthorize: whether the doctor may
// prescribe the restricted antibiotic (table drugAuthorize: DRUG_ID, DOCTOR_ID = the doctor's USER_ID).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

public final class RxStaffService extends BackendService {
    public RxStaffService() {
        super("qingyangStaffService");
        on("judgeDrugAuthorize", c -> {
            JsonObject grant = c.store.find("drugAuthorize", g -> c.str("drugId").equals(Store.str(g, "DRUG_ID"))
                    && c.str("doctorId").equals(Store.str(g, "DOCTOR_ID")));
            JsonObject r = ok();
            JsonObject bean = new JsonObject();
            bean.addProperty("status", grant != null ? "1" : "0");
            r.add("data", bean);
            return r;
        });
    }
}
