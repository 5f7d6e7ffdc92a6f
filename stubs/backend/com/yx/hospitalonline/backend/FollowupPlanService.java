// Backend stand-in (the real hospital backend is not available): follow-up plans of the follow-up
// centre (J17): plan types, template library, a doctor's own plans (create, copy from templates,
// modify, delete, detail) and the plans released to a patient.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables: sfTypes (ID, TYPE_NAME), followUpPlans (ID, TITLE, TYPE_ID, TYPE_NAME, STAFF_ID, IS_TEMPLATE
 * "1" for the library, SRC_CODE 1 platform / 2 own hospital / 3 a doctor's, ORG_ID, ORGNAME, REFCNT,
 * PUBLIC_STATUS, BASE_TIME_TYPE, PRICE, TIME_LEN, INTRODUCE, HID_TASK_ITEM_DATAS: the groups of task
 * items as the app sends them), followUpRecords (a plan released to a patient, see FollowupTaskService).
 */
public final class FollowupPlanService extends BackendService {

    public FollowupPlanService() {
        super("followUpPlanService");
        on("findSfTypesList", this::findSfTypesList);
        on("findStaffSfPlanList", this::findStaffSfPlanList);
        on("findTempletePlanList", this::findTempletePlanList);
        on("addStaffPlanByTempleteIds", this::addStaffPlanByTempleteIds);
        on("addSpPlan", this::addSpPlan);
        on("updateSpPlan", this::updateSpPlan);
        on("deleteSpPlan", this::deleteSpPlan);
        on("updateSpPlanStatus", this::updateSpPlanStatus);
        on("findPatientSfPlanList", this::findPatientSfPlanList);
    }

    /** Rows of the one-based page "page" of "rows" rows (10 when not sent). */
    static <T> List<T> pageOf(List<T> rows, Call c) {
        int size = Math.max(1, c.intParam("rows", 10));
        int page = Math.max(1, c.intParam("page", 1));
        int from = (page - 1) * size;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The groups of task items kept with a plan. */
    static JsonArray groups(JsonObject plan) {
        String text = Store.str(plan, "HID_TASK_ITEM_DATAS");
        if (text.isEmpty()) return new JsonArray();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject listRow(JsonObject plan, int rn) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"ID", "TITLE", "TYPE_ID", "TYPE_NAME", "PUBLIC_STATUS", "ORGNAME", "REFCNT"}) {
            r.addProperty(k, Store.str(plan, k));
        }
        r.addProperty("CREATETIMESTR", Store.str(plan, "CREATE_TIME"));
        r.addProperty("SFCNT", String.valueOf(groups(plan).size()));
        r.addProperty("RN", String.valueOf(rn));
        return r;
    }

    private static JsonArray listRows(List<JsonObject> plans, Call c, int offset) {
        JsonArray a = new JsonArray();
        int rn = offset;
        for (JsonObject p : plans) a.add(listRow(p, ++rn));
        return a;
    }

    private JsonObject findSfTypesList(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject t : c.store.table("sfTypes")) {
            JsonObject r = new JsonObject();
            r.addProperty("id", Store.str(t, "ID"));
            r.addProperty("typeName", Store.str(t, "TYPE_NAME"));
            r.addProperty("useCode", c.str("useCode"));
            r.addProperty("status", "1");
            a.add(r);
        }
        JsonObject r = ok();
        r.add("typeList", a);
        return r;
    }

    private JsonObject findStaffSfPlanList(Call c) {
        String staff = c.str("staffId");
        List<JsonObject> mine = c.store.filter("followUpPlans", p -> !"1".equals(Store.str(p, "IS_TEMPLATE"))
                && staff.equals(Store.str(p, "STAFF_ID"))
                && (!c.has("publicStatus") || c.str("publicStatus").equals(Store.str(p, "PUBLIC_STATUS"))));
        List<JsonObject> newestFirst = new ArrayList<>(mine);
        java.util.Collections.reverse(newestFirst);
        int offset = (Math.max(1, c.intParam("page", 1)) - 1) * Math.max(1, c.intParam("rows", 10));
        JsonObject r = ok();
        r.add("rows", listRows(pageOf(newestFirst, c), c, offset));
        return r;
    }

    private JsonObject findTempletePlanList(Call c) {
        String src = c.str("srcCode");
        String type = c.str("typeId");
        String title = c.str("title");
        String org = c.str("orgId");
        List<JsonObject> rows = c.store.filter("followUpPlans", p -> "1".equals(Store.str(p, "IS_TEMPLATE"))
                && (src.isEmpty() || src.equals(Store.str(p, "SRC_CODE")))
                && (!"2".equals(Store.str(p, "SRC_CODE")) || org.equals(Store.str(p, "ORG_ID")))
                && (type.isEmpty() || type.equals(Store.str(p, "TYPE_ID")))
                && (title.isEmpty() || Store.str(p, "TITLE").contains(title)));
        int offset = (Math.max(1, c.intParam("page", 1)) - 1) * Math.max(1, c.intParam("rows", 10));
        JsonObject r = ok();
        r.add("rows", listRows(pageOf(rows, c), c, offset));
        return r;
    }

    /** Copies each named template into the doctor's own plans and counts the reference. */
    private JsonObject addStaffPlanByTempleteIds(Call c) {
        List<String> ids = c.list("planIds");
        if (ids.isEmpty()) return fail("请选择模板");
        for (String id : ids) {
            JsonObject t = c.store.find("followUpPlans", "ID", id);
            if (t == null || !"1".equals(Store.str(t, "IS_TEMPLATE"))) return fail("模板不存在");
        }
        for (String id : ids) {
            JsonObject t = c.store.find("followUpPlans", "ID", id);
            JsonObject p = t.deepCopy();
            p.addProperty("ID", c.store.nextId("followUpPlans", "ID"));
            p.addProperty("IS_TEMPLATE", "0");
            p.addProperty("SRC_CODE", "3");
            p.addProperty("TEMPLATE_ID", id);
            p.addProperty("STAFF_ID", c.str("staffId"));
            p.addProperty("PUBLIC_STATUS", "1");
            p.addProperty("REFCNT", "0");
            p.addProperty("CREATE_TIME", Store.now());
            c.store.insert("followUpPlans", p);
            t.addProperty("REFCNT", String.valueOf(toInt(Store.str(t, "REFCNT")) + 1));
        }
        return ok();
    }

    private static void fill(JsonObject p, Call c) {
        JsonObject type = c.store.find("sfTypes", "ID", c.str("typeId"));
        p.addProperty("TYPE_ID", c.str("typeId"));
        p.addProperty("TYPE_NAME", Store.str(type, "TYPE_NAME"));
        p.addProperty("TITLE", c.str("title"));
        p.addProperty("BASE_TIME_TYPE", c.str("baseTimeType"));
        p.addProperty("PRICE", c.str("price"));
        p.addProperty("TIME_LEN", c.str("timeLen"));
        p.addProperty("INTRODUCE", c.str("introduce"));
        p.addProperty("PUBLIC_STATUS", c.str("publicStatus", "1"));
        p.addProperty("HID_TASK_ITEM_DATAS", c.str("hidTaskItemDatas", "[]"));
    }

    private static JsonObject check(Call c) {
        if (!c.has("typeId") || c.store.find("sfTypes", "ID", c.str("typeId")) == null) return fail("请选择计划类型");
        if (!c.has("title")) return fail("请输入计划名称");
        return null;
    }

    private JsonObject addSpPlan(Call c) {
        JsonObject bad = check(c);
        if (bad != null) return bad;
        JsonObject p = new JsonObject();
        p.addProperty("ID", c.store.nextId("followUpPlans", "ID"));
        p.addProperty("IS_TEMPLATE", "0");
        p.addProperty("SRC_CODE", c.str("srcCode", "3"));
        p.addProperty("STAFF_ID", c.str("staffId"));
        p.addProperty("REFCNT", "0");
        p.addProperty("CREATE_TIME", Store.now());
        fill(p, c);
        c.store.insert("followUpPlans", p);
        JsonObject r = ok();
        r.add("typeList", new JsonArray());
        r.addProperty("id", Store.str(p, "ID"));
        return r;
    }

    private JsonObject updateSpPlan(Call c) {
        JsonObject p = c.store.find("followUpPlans", "ID", c.str("id"));
        if (p == null) return fail("计划不存在");
        JsonObject bad = check(c);
        if (bad != null) return bad;
        fill(p, c);
        return ok();
    }

    private JsonObject deleteSpPlan(Call c) {
        String id = c.str("id");
        int n = c.store.remove("followUpPlans", p -> id.equals(Store.str(p, "ID")) && !"1".equals(Store.str(p, "IS_TEMPLATE")));
        return n == 0 ? fail("计划不存在") : ok();
    }

    private JsonObject updateSpPlanStatus(Call c) {
        JsonObject p = c.store.find("followUpPlans", "ID", c.str("id"));
        if (p == null) return fail("计划不存在");
        if (c.has("publicStatus")) p.addProperty("PUBLIC_STATUS", c.str("publicStatus"));
        if (c.has("status")) p.addProperty("STATUS", c.str("status"));
        return ok();
    }

    /** The plans released to one patient, each with its task groups and their items. */
    private JsonObject findPatientSfPlanList(Call c) {
        JsonObject patient = c.store.find("patients", "PATIENT_ID", c.str("patientId"));
        String user = Store.str(patient, "USER_ID");
        String staff = c.str("staffId");
        List<JsonObject> recs = c.store.filter("followUpRecords", r -> user.equals(Store.str(r, "USER_ID"))
                && staff.equals(Store.str(r, "STAFF_ID")));
        JsonArray rows = new JsonArray();
        int rn = 0;
        for (JsonObject rec : pageOf(recs, c)) {
            JsonObject plan = c.store.find("followUpPlans", "ID", Store.str(rec, "PLAN_ID"));
            JsonObject b = new JsonObject();
            b.addProperty("RN", String.valueOf(++rn));
            b.addProperty("id", Store.str(rec, "ID"));
            b.addProperty("planId", Store.str(rec, "PLAN_ID"));
            b.addProperty("planTitle", Store.str(rec, "TITLE"));
            b.addProperty("planStartTime", Store.str(rec, "CREATE_TIME"));
            b.addProperty("taskDate", Store.str(rec, "CREATE_TIME"));
            b.addProperty("baseTimeType", Store.str(plan, "BASE_TIME_TYPE"));
            b.addProperty("taskStatusName", "执行中");
            JsonArray tasks = new JsonArray();
            int order = 0;
            for (JsonElement g : groups(plan)) {
                JsonObject group = g.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("id", Store.str(rec, "ID") + "-" + (++order));
                t.addProperty("orderNum", String.valueOf(order));
                t.addProperty("planId", Store.str(rec, "PLAN_ID"));
                t.addProperty("sfTaskRecordId", Store.str(rec, "ID"));
                t.addProperty("taskTimeLen", Store.str(group, "taskTimeLen"));
                JsonArray items = new JsonArray();
                for (JsonObject task : c.store.filter("followUpTasks", k -> Store.str(rec, "ID").equals(Store.str(k, "RECORD_ID"))
                        && String.valueOf(t.get("orderNum").getAsString()).equals(Store.str(k, "GROUP_NUM")))) {
                    JsonObject i = new JsonObject();
                    i.addProperty("id", Store.str(task, "ID"));
                    i.addProperty("taskId", Store.str(task, "ID"));
                    i.addProperty("planId", Store.str(task, "PLAN_ID"));
                    i.addProperty("itemType", Store.str(task, "TASK_TYPE"));
                    i.addProperty("articleId", Store.str(task, "ARTICLE_ID"));
                    i.addProperty("articleTitle", Store.str(task, "ARTICLE_TITLE"));
                    i.addProperty("questionId", Store.str(task, "QUESTION_ID"));
                    i.addProperty("dcbTitle", Store.str(task, "QUESTION_TITLE"));
                    i.addProperty("careContent", Store.str(task, "CARE_CONTENT"));
                    i.addProperty("careFeedback", Store.str(task, "CARE_FEEDBACK"));
                    i.addProperty("revisitType", Store.str(task, "REVISIT_TYPE"));
                    i.addProperty("checkItems", Store.str(task, "CHECK_ITEMS"));
                    i.addProperty("itemStatusName", "已发放");
                    items.add(i);
                }
                t.add("itemList", items);
                tasks.add(t);
            }
            b.add("taskList", tasks);
            rows.add(b);
        }
        JsonObject r = ok();
        r.add("rows", rows);
        return r;
    }
}
