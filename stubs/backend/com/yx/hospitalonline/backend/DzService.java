// Backend stand-in (the real hospital backend is not available): dzService — consult orders
// (图文问诊 DZ_ZX_TXT, 复诊 DZ_FZ, ...) of the doctors.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Table dz: DZ_ID, DZ_TYPE, STATUS (D waiting to be accepted, C in progress, J finished, R
 * refused ...), STAFF_ID, OP_USER_ID (the patient's account), PATIENT_ID, CREATE_TIME,
 * CONSULT_CON, RY_GROUP_ID, USER_SER_TJ_ID (the bought service pack it used, packOrders.TJ_ID) ...; patient and doctor names are joined in when answering.
 */
public final class DzService extends BackendService {

    public DzService() {
        super("dzService");
        on("getMcDz", this::getMcDz);
    }

    /** Orders by statusList, dzTypeList, staffId, opUserId, patientId, dzId, userSerTjId (the bought service pack used), vName (words of the patient's name), creation dates: dzList (newest first). */
    private JsonObject getMcDz(Call c) {
        List<String> statuses = c.list("statusList");
        // status Y (the service pack's usage records) asks for the valid orders of any state:
        // UsageRecordAdapter shows each state; other single statuses (D, C, ...) filter.
        if (statuses.isEmpty() && c.has("status") && !"Y".equals(c.str("status"))) {
            statuses = c.list("status");
        }
        List<String> types = c.list("dzTypeList");
        List<String> st = statuses;
        String from = c.str("startCreateTime");
        String to = c.str("endCreateTime");
        List<JsonObject> rows = c.store.filter("dz", d ->
                (st.isEmpty() || st.contains(Store.str(d, "STATUS")))
                        && (types.isEmpty() || types.contains(Store.str(d, "DZ_TYPE")))
                        && (!c.has("staffId") || c.str("staffId").equals(Store.str(d, "STAFF_ID")))
                        && (!c.has("opUserId") || c.str("opUserId").equals(Store.str(d, "OP_USER_ID")))
                        && (!c.has("patientId") || c.str("patientId").equals(Store.str(d, "PATIENT_ID")))
                        && (!c.has("dzId") || c.str("dzId").equals(Store.str(d, "DZ_ID")))
                        && (!c.has("userSerTjId") || c.str("userSerTjId").equals(Store.str(d, "USER_SER_TJ_ID")))
                        && (!c.has("vName") || Store.str(c.store.find("patients", "PATIENT_ID",
                                Store.str(d, "PATIENT_ID")), "NAME").contains(c.str("vName")))
                        && (from.isEmpty() || Store.str(d, "CREATE_TIME").compareTo(from) >= 0)
                        && (to.isEmpty() || Store.str(d, "CREATE_TIME").substring(0, Math.min(10, Store.str(d, "CREATE_TIME").length())).compareTo(to) <= 0));
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : page(rows, c)) {
            out.add(order(c.store, d));
        }
        JsonObject r = ok();
        r.add("dzList", array(out));
        return r;
    }

    /** The order with its patient's and doctor's details (McDzBean). */
    static JsonObject order(Store store, JsonObject d) {
        JsonObject o = Store.copy(d);
        JsonObject patient = store.find("patients", "PATIENT_ID", Store.str(d, "PATIENT_ID"));
        JsonObject account = store.find("users", "USER_ID", Store.str(d, "OP_USER_ID"));
        JsonObject staff = store.find("staff", "STAFF_ID", Store.str(d, "STAFF_ID"));
        String idCard = Store.str(patient, "ID_CARD");
        putIfEmpty(o, "USER_ID", Store.str(d, "OP_USER_ID"));
        putIfEmpty(o, "USER_NAME", Store.str(patient, "NAME"));
        putIfEmpty(o, "USER_SEX", Store.str(patient, "SEX"));
        putIfEmpty(o, "USER_AGE", age(idCard));
        putIfEmpty(o, "USER_ID_CARD", idCard);
        putIfEmpty(o, "CALL_PHONE", Store.str(patient, "MOBILE"));
        putIfEmpty(o, "ICON_URL", Store.str(account, "ICON_URL"));
        putIfEmpty(o, "STAFF_NAME", Store.str(staff, "STAFF_NAME"));
        putIfEmpty(o, "OP_TIME", Store.str(d, "CREATE_TIME"));
        if (!Store.str(d, "USER_SER_TJ_ID").isEmpty()) {
            putIfEmpty(o, "PRODUCT_NAME", Store.str(store.find("packOrders", "TJ_ID", Store.str(d, "USER_SER_TJ_ID")), "ORDER_NAME"));
        }
        return o;
    }

    private static void putIfEmpty(JsonObject o, String key, String value) {
        if (Store.str(o, key).isEmpty()) {
            o.addProperty(key, value);
        }
    }

    /** Age in years from an 18-digit ID number's birth date; "" when it has none. */
    static String age(String idCard) {
        if (idCard == null || idCard.length() < 14) {
            return "";
        }
        try {
            int y = Integer.parseInt(idCard.substring(6, 10));
            int m = Integer.parseInt(idCard.substring(10, 12));
            int day = Integer.parseInt(idCard.substring(12, 14));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            if (md < m * 100 + day) {
                age--;
            }
            return String.valueOf(Math.max(age, 0));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
