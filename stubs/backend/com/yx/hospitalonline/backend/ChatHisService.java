// Backend stand-in (the real hospital backend is not available): "his", the hospital information
// system as the chat's patient records read it: the patient (from table patients, found by
// ID_CARD or PATIENT_ID) and the patient's laboratory (检验, table hisInspections) and examination
// (检查, table hisExamines) reports, each row with PATIENT_ID and the bean's own field names; a
// report's detail is its row (department, inspectionList or whatSee and checkResult) with the
// patient's name, sex, age, nation, phone and address.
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
        on("getPatientInspectionDetail", c -> detail(c, "hisInspections", "inspectionId", "inspectionDate"));
        on("getPatientExamineDetail", c -> detail(c, "hisExamines", "examineId", "examineDate"));
    }

    /** data: the report of that id (of the patient with cardNo) with its patient's particulars. */
    private JsonObject detail(Call c, String table, String idColumn, String dateColumn) {
        JsonObject report = c.store.find(table, idColumn, c.str(idColumn));
        JsonObject p = report == null ? null : c.store.find("patients", "PATIENT_ID", Store.str(report, "PATIENT_ID"));
        if (p == null || !c.str("cardNo").equalsIgnoreCase(Store.str(p, "ID_CARD"))) {
            return fail("未查询到报告");
        }
        JsonObject data = report.deepCopy();
        data.addProperty("patientName", Store.str(p, "NAME"));
        data.addProperty("patientGender", "1".equals(Store.str(p, "SEX")) ? "男" : "女");
        data.addProperty("patientAge", DzService.age(Store.str(p, "ID_CARD")) + "岁");
        data.addProperty("nation", Store.str(p, "NATION"));
        data.addProperty("phone", Store.str(p, "MOBILE"));
        data.addProperty("address", Store.str(p, "ADDR"));
        data.addProperty("prescriptionDate", Store.str(report, dateColumn));
        JsonObject out = ok();
        out.add("data", data);
        return out;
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
