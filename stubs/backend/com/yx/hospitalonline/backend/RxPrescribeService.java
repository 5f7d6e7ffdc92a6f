// Backend stand-in (the real hospital backend is not available): presService — the doctor's
// prescribing: drug search (tables drugs, chnDrugs), usage and dosage lists (baseLists), saving,
// updating and deleting prescriptions (prescriptions, with their drugList), and templates
// (table oftenUse).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A new prescription starts at PRES_STATUS "0" (to sign); the doctor's signature (ywqService)
 * moves it to "2" (to review). drugList rows carry the drug's columns plus the usage the doctor
 * chose (DRUG_NUM, YL_FREQ, YL_NUM, YL_UNIT, YF_DESC, YL_PERIOD, P_DESC, SUB_TOTAL).
 */
public final class RxPrescribeService extends BackendService {

    public RxPrescribeService() {
        super("presService");
        on("getDrugInfoList", c -> drugSearch(c, "drugs"));
        on("getChineseDrugInfoList", c -> drugSearch(c, "chnDrugs"));
        on("getBaseList", this::getBaseList);
        on("addPresInfo", c -> savePres(c, null, "1"));
        on("addYBPresInfo", c -> savePres(c, null, "1"));
        on("updatePresInfo", c -> savePres(c, c.str("presId"), "1"));
        on("addChnPresInfo", c -> savePres(c, null, "2"));
        on("updateChnPresInfo", c -> savePres(c, c.str("presId"), "2"));
        on("delPresInfo", this::delPresInfo);
        on("addOftenUse", this::addOftenUse);
        on("getOftenUseList", this::getOftenUseList);
        on("delOftenUse", this::delOftenUse);
    }

    /** Drugs of orgId whose name or pinyin contains keyword (all without one): infoList. */
    private JsonObject drugSearch(Call c, String table) {
        String key = c.str("keyword").trim().toUpperCase(Locale.ROOT);
        List<JsonObject> rows = c.store.filter(table, d ->
                (!c.has("orgId") || c.str("orgId").equals(Store.str(d, "ORG_ID")))
                        && (key.isEmpty() || Store.str(d, "DRUG_NAME").contains(key)
                        || Store.str(d, "DRUG_PY").contains(key)));
        List<JsonObject> out = new ArrayList<>();
        int rn = c.intParam("MIN_ROWS", 0) + 1;
        for (JsonObject d : page(rows, c)) {
            JsonObject o = drugView(d);
            o.addProperty("RN", String.valueOf(rn++));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("infoList", array(out));
        return r;
    }

    /** A drug row as DrugListBean reads it (numeric columns as numbers). */
    static JsonObject drugView(JsonObject d) {
        JsonObject o = Store.copy(d);
        o.addProperty("UNIT_PRICE", num(Store.str(d, "UNIT_PRICE")));
        o.addProperty("SUB_TOTAL", num(Store.str(d, "UNIT_PRICE")));
        o.addProperty("PRES_ID", 0);
        o.addProperty("PRES_LIST_ID", 0);
        o.addProperty("PRICE_TYPE", 0);
        o.addProperty("PIC_URL", "");
        return o;
    }

    /** The usage (type 2), unit (1) or frequency (0) entries: baseList. */
    private JsonObject getBaseList(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : c.store.where("baseLists", "TYPE", c.str("type"))) {
            JsonObject o = Store.copy(b);
            o.remove("TYPE");
            out.add(o);
        }
        JsonObject r = ok();
        r.add("baseList", array(out));
        return r;
    }

    /** Adds (presId null) or rewrites an unsigned prescription from the request: PRES_ID. */
    private JsonObject savePres(Call c, String presId, String presType) {
        JsonArray drugs = jsonArray(c.raw("drugList"));
        if (drugs.size() == 0 && c.raw("pres") != null) {
            drugs = jsonArray(jsonObject(c.raw("pres")).get("drugList"));
        }
        if (drugs.size() == 0) {
            return fail("请添加处方药品");
        }
        JsonObject pres;
        if (presId == null) {
            pres = new JsonObject();
            presId = c.store.nextId("prescriptions", "PRES_ID");
            pres.addProperty("PRES_ID", presId);
            pres.addProperty("PRESNO", "CF" + presId);
            pres.addProperty("PRES_STATUS", "0");
            pres.addProperty("CREATE_TIME", Store.now());
            c.store.insert("prescriptions", pres);
        } else {
            pres = c.store.find("prescriptions", "PRES_ID", presId);
            if (pres == null) {
                return fail("处方不存在");
            }
            if (!"0".equals(Store.str(pres, "PRES_STATUS"))) {
                return fail("处方已签章，不能修改");
            }
        }
        String docUserId = c.str("docUserId");
        JsonObject staff = c.store.find("staff", "USER_ID", docUserId);
        pres.addProperty("PRES_TYPE", presType);
        pres.addProperty("ORG_ID", c.str("orgId", Store.str(staff, "ORG_ID")));
        pres.addProperty("DEP_ID", c.str("depId", Store.str(staff, "DEP_ID")));
        pres.addProperty("DEP_NAME", c.str("depName"));
        pres.addProperty("DOC_USER_ID", docUserId);
        pres.addProperty("STAFF_ID", Store.str(staff, "STAFF_ID"));
        pres.addProperty("DOC_NAME", Store.str(staff, "STAFF_NAME"));
        pres.addProperty("STAFF_ORG_NAME", Store.str(c.store.find("orgs", "ORG_ID", Store.str(pres, "ORG_ID")), "ORG_NAME"));
        pres.addProperty("AUDIT_DOC_ID", "");
        for (String[] m : new String[][]{{"amsUserId", "AMS_USER_ID"}, {"custName", "CUST_NAME"}, {"custSex", "CUST_SEX"},
                {"custAge", "CUST_AGE"}, {"custIdCard", "CUST_IDCARD"}, {"custTel", "CUST_TEL"}, {"custWeight", "CUST_WEIGHT"},
                {"fromSrc", "FROM_SRC"}, {"fromType", "FROM_TYPE"}, {"blRecordId", "BL_RECORD_ID"}, {"nextFzTime", "NEXT_FZ_TIME"},
                {"sevenDesc", "SEVEN_DESC"}, {"presCnt", "PRES_CNT"}, {"chnUsage", "CHN_USAGE"}, {"chnFreq", "CHN_FREQ"},
                {"chnDosage", "CHN_DOSAGE"}, {"chnMemo", "CHN_MEMO"}}) {
            if (c.has(m[0])) {
                pres.addProperty(m[1], c.str(m[0]));
            }
        }
        String icd = c.str("icdVal");
        pres.addProperty("ICD_VAL", icd);
        pres.addProperty("DOC_DIAGNOSE", illNames(icd));
        JsonArray list = new JsonArray();
        double total = 0;
        String table = "2".equals(presType) ? "chnDrugs" : "drugs";
        for (JsonElement e : drugs) {
            JsonObject in = jsonObject(e);
            JsonObject drug = c.store.find(table, "DRUG_ID", Store.str(in, "drugId"));
            if (drug == null) {
                return fail("药品不存在");
            }
            JsonObject o = drugView(drug);
            int n = (int) Math.max(1, num(Store.str(in, "drugNum")));
            double sub = n * num(Store.str(drug, "UNIT_PRICE"));
            total += sub;
            o.addProperty("PRES_ID", Integer.parseInt(presId));
            o.addProperty("PRES_LIST_ID", list.size() + 1);
            o.addProperty("DRUG_NUM", String.valueOf(n));
            o.addProperty("SUB_TOTAL", sub);
            o.addProperty("YL_FREQ", Store.str(in, "ylFreq"));
            o.addProperty("YL_NUM", num(Store.str(in, "ylNum")));
            o.addProperty("YL_UNIT", Store.str(in, "ylUnit"));
            o.addProperty("YF_DESC", Store.str(in, "yfDesc"));
            o.addProperty("P_DESC", Store.str(in, "pDesc"));
            o.addProperty("YL_PERIOD", (int) Math.max(1, num(Store.str(in, "ylPeriod"))));
            list.add(o);
        }
        pres.add("drugList", list);
        if ("2".equals(presType)) { // the herbs are amounts of one dose: the prescription is PRES_CNT doses
            total *= Math.max(1, (int) num(Store.str(pres, "PRES_CNT")));
        }
        pres.addProperty("PRES_MONEY", String.format(Locale.ROOT, "%.2f", total));
        pres.addProperty("ACTUAL_MONEY", String.format(Locale.ROOT, "%.2f", total));
        pres.addProperty("LAST_MODIFIED_DATE", Store.now());
        JsonObject r = ok();
        r.addProperty("PRES_ID", presId);
        r.addProperty("ORDER_REGWAYCODE", "");
        return r;
    }

    /** Deletes an unsigned prescription. */
    private JsonObject delPresInfo(Call c) {
        JsonObject pres = c.store.find("prescriptions", "PRES_ID", c.str("presId"));
        if (pres == null) {
            return fail("处方不存在");
        }
        if (!"0".equals(Store.str(pres, "PRES_STATUS"))) {
            return fail("处方已签章，不能删除");
        }
        c.store.remove("prescriptions", p -> p == pres);
        return ok();
    }

    /**
     * A template of dType (PRES: a prescription, MRECORD: a medical record) with its title and
     * content (pres with a Chinese prescription's usage / mRecord, kzCol), owned by docUserId.
     */
    private JsonObject addOftenUse(Call c) {
        JsonObject row = new JsonObject();
        row.addProperty("D_ID", c.store.nextId("oftenUse", "D_ID"));
        row.addProperty("D_TYPE", c.str("dType"));
        row.addProperty("DOC_USER_ID", c.str("docUserId"));
        row.addProperty("ORG_ID", c.str("orgId"));
        row.addProperty("DEP_NAME", c.str("depName"));
        row.addProperty("D_VAL", c.str("title", c.str("dVal")));
        row.addProperty("KZ_COL", c.str("kzCol"));
        row.addProperty("PRES_TYPE", c.str("presType", "1"));
        JsonObject pres = jsonObject(c.raw("pres"));
        if (pres.size() > 0) {
            row.addProperty("ICD_VAL", Store.str(pres, "icdVal"));
            row.add("drugList", jsonArray(pres.get("drugList")));
            for (String[] m : new String[][]{{"chnUsage", "CHN_USAGE"}, {"chnDosage", "CHN_DOSAGE"},
                    {"chnFreq", "CHN_FREQ"}, {"presCnt", "PRES_CNT"}, {"chnMemo", "CHN_MEMO"}}) {
                row.addProperty(m[1], Store.str(pres, m[0]));
            }
        }
        if (c.raw("mRecord") != null) {
            row.add("mRecord", c.raw("mRecord").deepCopy());
        }
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("oftenUse", row);
        JsonObject r = ok();
        r.addProperty("dId", Store.str(row, "D_ID"));
        return r;
    }

    /** The doctor's templates of dType (and presType), newest first: list (and presList). */
    private JsonObject getOftenUseList(Call c) {
        List<JsonObject> rows = c.store.filter("oftenUse", t ->
                c.str("dType").equals(Store.str(t, "D_TYPE"))
                        && (!c.has("docUserId") || c.str("docUserId").equals(Store.str(t, "DOC_USER_ID")))
                        && (!c.has("presType") || c.str("presType").equals(Store.str(t, "PRES_TYPE"))));
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : page(rows, c)) {
            JsonObject o = Store.copy(t);
            JsonArray drugs = new JsonArray();
            String table = "2".equals(Store.str(t, "PRES_TYPE")) ? "chnDrugs" : "drugs";
            for (JsonElement e : jsonArray(t.get("drugList"))) {
                JsonObject in = jsonObject(e);
                JsonObject drug = c.store.find(table, "DRUG_ID", Store.str(in, "drugId"));
                if (drug == null) {
                    continue;
                }
                JsonObject d = drugView(drug);
                d.addProperty("DRUG_NUM", Store.str(in, "drugNum"));
                d.addProperty("YL_FREQ", Store.str(in, "ylFreq"));
                d.addProperty("YL_NUM", num(Store.str(in, "ylNum")));
                d.addProperty("YL_UNIT", Store.str(in, "ylUnit"));
                d.addProperty("YF_DESC", Store.str(in, "yfDesc"));
                d.addProperty("YL_PERIOD", (int) Math.max(1, num(Store.str(in, "ylPeriod"))));
                d.addProperty("P_DESC", Store.str(in, "pDesc"));
                drugs.add(d);
            }
            o.add("drugList", drugs);
            out.add(o);
        }
        JsonArray list = array(out);
        JsonObject r = ok();
        r.add("list", list);
        r.add("presList", list.deepCopy());
        return r;
    }

    private JsonObject delOftenUse(Call c) {
        String id = c.str("dId", c.str("id"));
        return c.store.remove("oftenUse", t -> id.equals(Store.str(t, "D_ID"))) > 0 ? ok() : fail("模板不存在");
    }

    // ---- helpers ----

    static String illNames(String icdJson) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : jsonArray(icdJson == null ? null : safeParse(icdJson))) {
            String name = Store.str(jsonObject(e), "illName");
            if (!name.isEmpty()) {
                b.append(b.length() > 0 ? "," : "").append(name);
            }
        }
        return b.length() > 0 ? b.toString() : (icdJson == null || icdJson.startsWith("[") || "null".equals(icdJson) ? "" : icdJson);
    }

    static JsonElement safeParse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An array given as JSON or as JSON text; empty otherwise. */
    static JsonArray jsonArray(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            e = safeParse(e.getAsString());
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject jsonObject(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) {
            e = safeParse(e.getAsString());
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
