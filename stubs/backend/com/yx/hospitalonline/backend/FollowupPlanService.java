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
        on("findSfPlanById", this::findSfPlanById);
        on("findAccessPatientByPages", this::findAccessPatientByPages);
        on("findPlanStatusCntInfo", this::findPlanStatusCntInfo);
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
            b.addProperty("baseTimeTypeName", baseTimeName(Store.str(plan, "BASE_TIME_TYPE")));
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
                // the day the task falls on: taskTimeLen days from the plan's start (its release)
                t.addProperty("taskScheduleTime", java.time.LocalDate.parse(Store.str(rec, "CREATE_TIME").substring(0, 10))
                        .plusDays(toInt(Store.str(group, "taskTimeLen"))).toString());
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

    private static final String[] BASE_TIMES = {"", "就诊日期", "手术日期", "出院日期", "末次月经", "用药日期"};

    private static String baseTimeName(String code) {
        int i = toInt(code);
        return i > 0 && i < BASE_TIMES.length ? BASE_TIMES[i] : "";
    }

    /** One plan with its groups as tasks and their items (SfPlanBean). */
    private JsonObject findSfPlanById(Call c) {
        JsonObject p = c.store.find("followUpPlans", "ID", c.str("id"));
        if (p == null) return fail("计划不存在");
        JsonObject b = new JsonObject();
        b.addProperty("id", Store.str(p, "ID"));
        b.addProperty("title", Store.str(p, "TITLE"));
        b.addProperty("typeId", Store.str(p, "TYPE_ID"));
        b.addProperty("typeName", Store.str(p, "TYPE_NAME"));
        b.addProperty("baseTimeType", Store.str(p, "BASE_TIME_TYPE"));
        b.addProperty("baseTimeTypeName", baseTimeName(Store.str(p, "BASE_TIME_TYPE")));
        b.addProperty("createTime", Store.str(p, "CREATE_TIME"));
        b.addProperty("createTimeStr", Store.str(p, "CREATE_TIME"));
        b.addProperty("createUserId", Store.str(p, "STAFF_ID"));
        b.addProperty("hidTaskItemDatas", Store.str(p, "HID_TASK_ITEM_DATAS"));
        b.addProperty("introduce", Store.str(p, "INTRODUCE"));
        b.addProperty("orgId", Store.str(p, "ORG_ID"));
        b.addProperty("price", Store.str(p, "PRICE"));
        b.addProperty("publicStatus", Store.str(p, "PUBLIC_STATUS"));
        b.addProperty("pubStatusName", "1".equals(Store.str(p, "PUBLIC_STATUS")) ? "启用" : "停用");
        b.addProperty("refcnt", Store.str(p, "REFCNT"));
        b.addProperty("sfcnt", String.valueOf(groups(p).size()));
        b.addProperty("srcCode", Store.str(p, "SRC_CODE"));
        b.addProperty("srcPlanId", Store.str(p, "TEMPLATE_ID"));
        b.addProperty("staffId", Store.str(p, "STAFF_ID"));
        b.addProperty("timeLen", Store.str(p, "TIME_LEN"));
        b.addProperty("timeUnit", "天");
        b.addProperty("updateTime", Store.str(p, "CREATE_TIME"));
        b.addProperty("updateUserId", Store.str(p, "STAFF_ID"));
        JsonArray tasks = new JsonArray();
        int order = 0;
        for (JsonElement g : groups(p)) {
            JsonObject group = g.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("id", Store.str(p, "ID") + "-" + (++order));
            t.addProperty("orderNum", String.valueOf(order));
            t.addProperty("planId", Store.str(p, "ID"));
            t.addProperty("taskTimeLen", Store.str(group, "taskTimeLen"));
            t.addProperty("taskTimeType", "1");
            t.addProperty("taskTimeUnit", "天");
            JsonArray items = new JsonArray();
            JsonElement list = group.get("taskItemDatas");
            int n = 0;
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    String type = Store.str(in, "itemType");
                    JsonObject i = new JsonObject();
                    i.addProperty("id", Store.str(t, "id") + "-" + (++n));
                    i.addProperty("planId", Store.str(p, "ID"));
                    i.addProperty("taskId", Store.str(t, "id"));
                    i.addProperty("itemType", type);
                    i.addProperty("articleId", "1".equals(type) ? Store.str(in, "chooseId") : "");
                    i.addProperty("articleTitle", Store.str(in, "articleTitle"));
                    i.addProperty("questionId", "2".equals(type) ? Store.str(in, "chooseId") : "");
                    i.addProperty("dcbTitle", Store.str(in, "dcbTitle"));
                    i.addProperty("careContent", Store.str(in, "careContent"));
                    i.addProperty("careFeedback", Store.str(in, "careFeedback"));
                    i.addProperty("checkItems", Store.str(in, "checkItems"));
                    i.addProperty("revisitType", Store.str(in, "revisitType"));
                    i.addProperty("revisitTypeText", revisitText(Store.str(in, "revisitType")));
                    items.add(i);
                }
            }
            t.add("itemList", items);
            tasks.add(t);
        }
        b.add("taskList", tasks);
        JsonObject org = c.store.find("orgs", "ORG_ID", Store.str(p, "ORG_ID"));
        JsonObject r = ok();
        r.add("SfPlan", b);
        r.addProperty("orgId", Store.str(p, "ORG_ID"));
        r.addProperty("orgName", org != null ? Store.str(org, "ORG_NAME") : Store.str(p, "ORGNAME"));
        return r;
    }

    private static String revisitText(String type) {
        switch (type) {
            case "1": return "直接线上复诊";
            case "2": return "直接到院复诊";
            case "3": return "先到院检查，并线上复诊";
            case "4": return "先到院检查，并院内复诊";
            default: return "";
        }
    }

    /** The patients a plan was released to. */
    private JsonObject findAccessPatientByPages(Call c) {
        JsonObject plan = c.store.find("followUpPlans", "ID", c.str("planId"));
        List<JsonObject> recs = c.store.where("followUpRecords", "PLAN_ID", c.str("planId"));
        JsonArray rows = new JsonArray();
        int rn = 0;
        for (JsonObject rec : pageOf(recs, c)) {
            JsonObject patient = c.store.find("patients", "USER_ID", Store.str(rec, "USER_ID"));
            JsonObject o = new JsonObject();
            o.addProperty("RN", String.valueOf(++rn));
            o.addProperty("BASETIMETYPENAME", baseTimeName(Store.str(plan, "BASE_TIME_TYPE")));
            o.addProperty("PATIENTNAME", Store.str(patient, "NAME"));
            o.addProperty("SEXSTR", "1".equals(Store.str(patient, "SEX")) ? "男" : "女");
            o.addProperty("CUSTAGE", DzService.age(Store.str(patient, "ID_CARD")));
            o.addProperty("SFTASKRECORDID", Store.str(rec, "ID"));
            o.addProperty("USER_ID", Store.str(rec, "USER_ID"));
            o.addProperty("PATIENT_ID", Store.str(patient, "PATIENT_ID"));
            o.addProperty("ID_CARD", Store.str(rec, "ID_CARD"));
            o.addProperty("STARTTIME", Store.str(rec, "CREATE_TIME"));
            rows.add(o);
        }
        JsonObject r = ok();
        r.add("rows", rows);
        return r;
    }

    /** How many patients a plan was sent to, how many are following it and how many finished. */
    private JsonObject findPlanStatusCntInfo(Call c) {
        JsonObject p = c.store.find("followUpPlans", "ID", c.str("planId"));
        if (p == null) return fail("计划不存在");
        List<JsonObject> recs = c.store.where("followUpRecords", "PLAN_ID", c.str("planId"));
        int over = 0;
        for (JsonObject rec : recs) {
            List<JsonObject> tasks = c.store.where("followUpTasks", "RECORD_ID", Store.str(rec, "ID"));
            if (!tasks.isEmpty() && tasks.stream().allMatch(t -> "8".equals(Store.str(t, "TASK_STATUS")))) over++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ID", Store.str(p, "ID"));
        o.addProperty("TITLE", Store.str(p, "TITLE"));
        o.addProperty("TYPE_ID", Store.str(p, "TYPE_ID"));
        o.addProperty("TYPE_NAME", Store.str(p, "TYPE_NAME"));
        o.addProperty("SENDCNT", String.valueOf(recs.size()));
        o.addProperty("ACCESSCNT", String.valueOf(recs.size() - over));
        o.addProperty("OVERCNT", String.valueOf(over));
        JsonArray a = new JsonArray();
        a.add(o);
        JsonObject r = ok();
        r.add("planStatusCntInfo", a);
        return r;
    }
}
