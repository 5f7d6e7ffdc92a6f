// Backend stand-in (the real hospital backend is not available): clinicService — a doctor's
// patients (doctor-patient relations) and patient groups.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables patientGroups (GROUP_ID, STAFF_USER_ID, GROUP_NAME, ORDERR_NO, CREATE_TIME) and
 * staffPatientRels (REL_ID, STAFF_USER_ID = the doctor's USER_ID, OP_USER_ID = the patient's
 * account, PATIENT_ID, GROUP_ID, FOCUS, REMARK, DISEASE, STATUS, CREATE_TIME ...).
 */
public final class ClinicService extends BackendService {

    public ClinicService() {
        super("clinicService");
        on("getPatientGroup", this::getPatientGroup);
        on("getStaffPatientRel", this::getStaffPatientRel);
    }

    /** The groups of staffUserId with their patient counts: patientGroups. */
    private JsonObject getPatientGroup(Call c) {
        String staffUserId = c.str("staffUserId");
        List<JsonObject> rows = c.store.where("patientGroups", "STAFF_USER_ID", staffUserId);
        rows.sort(order(c.str("ORDER_BY_MENU", "ORDERR_NO"), c.str("ORDER_BY_DESC")));
        List<JsonObject> out = new ArrayList<>();
        int rn = 1;
        for (JsonObject g : page(rows, c)) {
            JsonObject o = Store.copy(g);
            String groupId = Store.str(g, "GROUP_ID");
            long count = c.store.filter("staffPatientRels", r -> staffUserId.equals(Store.str(r, "STAFF_USER_ID"))
                    && groupId.equals(Store.str(r, "GROUP_ID"))).size();
            o.addProperty("PATIENT_COUNT", String.valueOf(count));
            o.addProperty("RN", String.valueOf(rn++));
            o.addProperty("isItemSelect", false);
            out.add(o);
        }
        JsonObject r = ok();
        r.add("patientGroups", array(out));
        return r;
    }

    /** The relations of staffUserId (by groupId, opUserId, focus, patient name / ID part): staffPatientRels. */
    private JsonObject getStaffPatientRel(Call c) {
        String staffUserId = c.str("staffUserId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rel : c.store.where("staffPatientRels", "STAFF_USER_ID", staffUserId)) {
            JsonObject o = relation(c.store, rel);
            if ((c.has("groupId") && !c.str("groupId").equals(Store.str(o, "GROUP_ID")))
                    || (c.has("opUserId") && !c.str("opUserId").equals(Store.str(o, "OP_USER_ID")))
                    || (c.has("focus") && !c.str("focus").equals(Store.str(o, "FOCUS")))
                    || (c.has("patientName") && !Store.str(o, "PATIENT_NAME").contains(c.str("patientName").trim()))
                    || (c.has("patientIdcard") && !Store.str(o, "PATIENT_IDCARD").contains(c.str("patientIdcard").trim()))) {
                continue;
            }
            out.add(o);
        }
        out.sort(order(c.str("ORDER_BY_MENU", "REL_ID"), c.str("ORDER_BY_DESC")));
        JsonObject r = ok();
        r.add("staffPatientRels", array(page(out, c)));
        return r;
    }

    /** A relation with its patient's and group's details (PatientRelBean). */
    static JsonObject relation(Store store, JsonObject rel) {
        JsonObject o = Store.copy(rel);
        JsonObject patient = store.find("patients", "PATIENT_ID", Store.str(rel, "PATIENT_ID"));
        JsonObject account = store.find("users", "USER_ID", Store.str(rel, "OP_USER_ID"));
        JsonObject group = store.find("patientGroups", "GROUP_ID", Store.str(rel, "GROUP_ID"));
        o.addProperty("USER_ID", Store.str(rel, "OP_USER_ID"));
        o.addProperty("OP_USER_NAME", Store.str(account, "NAME_CN"));
        o.addProperty("OP_ICON_URL", Store.str(account, "ICON_URL"));
        o.addProperty("PATIENT_NAME", Store.str(patient, "NAME"));
        o.addProperty("PATIENT_SEX", Store.str(patient, "SEX"));
        o.addProperty("PATIENT_IDCARD", Store.str(patient, "ID_CARD"));
        o.addProperty("PATIENT_PHONE", Store.str(patient, "MOBILE"));
        o.addProperty("PATIENT_ACC", Store.str(account, "LOGON_ACCT"));
        o.addProperty("GROUP_NAME", Store.str(group, "GROUP_NAME"));
        return o;
    }

    private static Comparator<JsonObject> order(String column, String direction) {
        Comparator<JsonObject> cmp = Store.byColumn(column.contains(".") ? column.substring(column.lastIndexOf('.') + 1) : column);
        return "DESC".equalsIgnoreCase(direction) ? cmp.reversed() : cmp;
    }
}
