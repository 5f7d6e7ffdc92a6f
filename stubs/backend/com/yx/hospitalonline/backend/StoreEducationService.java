// Backend stand-in (the real hospital backend is not available): educationService.getAgreement —
// an agreement text by its type code (the store's 商城须知, SCZZ), as AgreementResult reads it.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/** Table agreements: ID, TYPE_CODE, TITLE, CONTENT, ORG_ID, CREATE_TIME. */
public final class StoreEducationService extends BackendService {

    public StoreEducationService() {
        super("educationService");
        on("getAgreement", this::getAgreement);
    }

    /** The agreement of typeCode: the organisation's own if it has one, else any of that code. */
    private JsonObject getAgreement(Call c) {
        JsonObject a = c.store.find("agreements", row -> c.str("typeCode").equals(Store.str(row, "TYPE_CODE"))
                && c.str("orgId").equals(Store.str(row, "ORG_ID")));
        if (a == null) a = c.store.find("agreements", "TYPE_CODE", c.str("typeCode"));
        if (a == null) return fail("暂无协议");
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(a, "ID"));
        o.addProperty("title", Store.str(a, "TITLE"));
        o.addProperty("content", Store.str(a, "CONTENT"));
        o.addProperty("orgId", Store.str(a, "ORG_ID"));
        o.addProperty("createTime", Store.str(a, "CREATE_TIME"));
        JsonObject r = ok();
        r.add("agreement", o);
        return r;
    }
}
