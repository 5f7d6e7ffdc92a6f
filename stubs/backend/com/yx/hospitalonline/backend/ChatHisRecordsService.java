// Backend stand-in (the real hospital backend is not available): "his", the hospital information
// system's own records of a patient as the chat's records screens read them: outpatient visits
// (table hisOutpatientRecords: PATIENT_ID, ID_CARD and the list and detail beans' fields) and
// prescriptions (table hisPrescriptions: PATIENT_ID, ID_CARD, the list and detail fields and
// drugList, a JSON array of drugs).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class ChatHisRecordsService extends BackendService {

    private static final String[] VISIT = {"recordId", "date", "department", "diagnosis", "doctor", "note",
            "pathogeny", "patientAge", "patientGender", "patientName", "prescriptionDate", "prescriptionDiagnosis"};
    private static final String[] VISIT_DETAIL = {"patientName", "nation", "marriage", "phone", "regDate",
            "complaint", "presentIllness", "pMHistory", "allergyHistory", "menstrualHistory",
            "physicalExamination", "AuxiliaryExamination", "diagnosis", "deal", "advice"};
    private static final String[] PRES = {"prescriptionId", "prescriptionDate", "doctorName", "idCard", "depName", "diagnosis"};
    private static final String[] PRES_DETAIL = {"patientName", "patientGender", "patientAge", "nation", "marriage",
            "phone", "address", "department", "prescriptionDate", "diagnosis"};

    public ChatHisRecordsService() {
        super("his");
        on("getOutPatientRecordList", c -> list(c, "hisOutpatientRecords", "date", VISIT));
        on("getPatientPrescription", c -> list(c, "hisPrescriptions", "prescriptionDate", PRES));
        on("getOutPatientRecordDetail", c -> detail(c, "hisOutpatientRecords", "recordId", VISIT_DETAIL));
        on("getPatientPrescriptionDetail", c -> detail(c, "hisPrescriptions", "prescriptionId", PRES_DETAIL));
    }

    private static JsonObject pick(JsonObject row, String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f, Store.str(row, f));
        }
        return o;
    }

    /** data: the patient's rows (by patientId and card number), newest first. */
    private JsonObject list(Call c, String table, String dateField, String[] fields) {
        List<JsonObject> rows = c.store.filter(table, r -> c.str("patientId").equals(Store.str(r, "PATIENT_ID"))
                && c.str("cardNo").equalsIgnoreCase(Store.str(r, "ID_CARD")));
        rows.sort(Store.byColumn(dateField).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            out.add(pick(r, fields));
        }
        JsonObject r = ok();
        r.add("data", array(out));
        return r;
    }

    /** data: one row's detail with its drugs; only for the card number the row belongs to. */
    private JsonObject detail(Call c, String table, String idField, String[] fields) {
        JsonObject row = c.store.find(table, idField, c.str(idField));
        if (row == null || !c.str("cardNo").equalsIgnoreCase(Store.str(row, "ID_CARD"))) {
            return fail("未查询到记录");
        }
        JsonObject data = pick(row, fields);
        String drugs = Store.str(row, "drugList");
        data.add("drugList", JsonParser.parseString(drugs.isEmpty() ? "[]" : drugs));
        data.add("risLisList", JsonParser.parseString("[]"));
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }
}
