// Backend stand-in (the real hospital backend is not available): "his", the hospital information
// system as the chat's patient records read it: the patient (from table patients, found by
// ID_CARD or PATIENT_ID) and the patient's laboratory (检验, table hisInspections) and examination
// (检查, table hisExamines) reports, each row with PATIENT_ID and the bean's own field names.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ChatHisService extends BackendService {

    public ChatHisService() {
        super("his");
        on("getPatient", this::getPatient);
        on("getPatientInspectionList", c -> reports(c, "hisInspections", "inspectionDate"));
        on("getPatientExamineList", c -> reports(c, "hisExamines", "examineDate"));
    }

    /** data: name, idCard, sex, phone, patientId of the patient with that card number. */
    private JsonObject getPatient(Call c) {
        String card = c.str("cardNo");
        JsonObject p = c.store.find("patients", r -> card.equalsIgnoreCase(Store.str(r, "ID_CARD"))
                || card.equals(Store.str(r, "PATIENT_ID")));
        if (card.isEmpty() || p == null) {
            return fail("未查询到就诊人");
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", Store.str(p, "NAME"));
        data.addProperty("idCard", Store.str(p, "ID_CARD"));
        data.addProperty("sex", Store.str(p, "SEX"));
        data.addProperty("phone", Store.str(p, "MOBILE"));
        data.addProperty("patientId", Store.str(p, "PATIENT_ID"));
        data.addProperty("remark", "");
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /** data: the patient's reports of that table, newest first, paged by MIN_ROWS / MAX_ROWS. */
    private JsonObject reports(Call c, String table, String dateColumn) {
        List<JsonObject> rows = new ArrayList<>(c.store.where(table, "PATIENT_ID", c.str("patientId")));
        rows.sort(Store.byColumn(dateColumn).reversed());
        JsonObject out = ok();
        out.add("data", array(page(rows, c)));
        return out;
    }
}
