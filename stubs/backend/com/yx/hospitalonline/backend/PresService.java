// Backend stand-in (the real hospital backend is not available): presService — prescriptions
// (here: the pharmacist's list of prescriptions to review).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table prescriptions: PRES_ID, ORG_ID, PRES_STATUS ("2" waiting for review ...), PRES_TYPE,
 * AUDIT_DOC_ID (the reviewing pharmacist's USER_ID, "" = any), DOC_USER_ID, DOC_NAME, CUST_NAME,
 * DEP_NAME, CREATE_TIME ...
 */
public final class PresService extends BackendService {

    public PresService() {
        super("presService");
        on("getPresInfoListByHlwyy", this::getPresInfoListByHlwyy);
    }

    /**
     * Prescriptions of orgId (or the one presId, whatever its presType; of docUserId, of the patient's account amsUserId, of the patient's ID card custIdCard, of the consult fromSrc, of a patient whose name holds custName) by presStatus (or multipleStatus), presType, reviewer (auditDocId) and creation day
     * (startDate..endDate, yyyy-MM-dd; empty: no bound), newest first: presList (and list).
     */
    private JsonObject getPresInfoListByHlwyy(Call c) {
        List<String> statuses = c.list("presStatus");
        statuses.addAll(c.list("multipleStatus"));
        String from = c.str("startDate");
        String to = c.str("endDate");
        List<JsonObject> rows = c.store.filter("prescriptions", p -> {
            String day = Store.str(p, "CREATE_TIME");
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            String auditor = Store.str(p, "AUDIT_DOC_ID");
            return (!c.has("presId") || c.str("presId").equals(Store.str(p, "PRES_ID")))
                    && (!c.has("docUserId") || c.str("docUserId").equals(Store.str(p, "DOC_USER_ID")))
                    && (!c.has("amsUserId") || c.str("amsUserId").equals(Store.str(p, "AMS_USER_ID")))
                    && (!c.has("custIdCard") || c.str("custIdCard").equals(Store.str(p, "CUST_IDCARD")))
                    && (!c.has("fromSrc") || c.str("fromSrc").equals(Store.str(p, "FROM_SRC")))
                    && (!c.has("custName") || Store.str(p, "CUST_NAME").contains(c.str("custName")))
                    && (!c.has("orgId") || c.str("orgId").equals(Store.str(p, "ORG_ID")))
                    && (statuses.isEmpty() || statuses.contains(Store.str(p, "PRES_STATUS")))
                    && (c.has("presId") || !c.has("presType") || c.str("presType").equals(Store.str(p, "PRES_TYPE")))
                    && (!c.has("auditDocId") || auditor.isEmpty() || auditor.equals(c.str("auditDocId")))
                    && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0);
        });
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        int rn = c.intParam("MIN_ROWS", 0) + 1;
        for (JsonObject p : page(rows, c)) {
            JsonObject o = Store.copy(p);
            o.addProperty("RN", String.valueOf(rn++));
            o.addProperty("CREATE_TIME_STR", Store.str(p, "CREATE_TIME"));
            o.addProperty("ORG_NAME", Store.str(c.store.find("orgs", "ORG_ID", Store.str(p, "ORG_ID")), "ORG_NAME"));
            out.add(o);
        }
        JsonArray list = array(out);
        JsonObject r = ok();
        r.add("presList", list);
        r.add("list", list.deepCopy());
        return r;
    }
}
