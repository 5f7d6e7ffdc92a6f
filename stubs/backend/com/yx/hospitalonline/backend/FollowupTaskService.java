// Backend stand-in (the real hospital backend is not available): follow-up tasks of the follow-up
// centre (J17): releasing plans to patients makes one record per plan and patient and one task per
// task item; the task lists (centre, history) read them; summaries are kept per consultation.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tables: followUpRecords (ID, PLAN_ID, TITLE, STAFF_ID, USER_ID, ID_CARD, CREATE_TIME),
 * followUpTasks (the TaskBean columns plus RECORD_ID and GROUP_NUM), followUpSummaries (ID, DZ_ID,
 * CREATE_USER_ID, PATIENT_ID and PATIENT_USER_ID of the patient the consultation DZ_ID is with,
 * MOULD_FLG, TITLE, MEMO and the form's fields).
 */
public final class FollowupTaskService extends BackendService {

    public FollowupTaskService() {
        super("followUpTaskService");
        on("releasePlan", this::releasePlan);
        on("taskList", this::taskList);
        on("getTaskRecordFeedback", this::getTaskRecordFeedback);
        on("createSummary", this::createSummary);
        on("getSummaryList", this::getSummaryList);
        on("deleteSummary", this::deleteSummary);
    }

    private JsonObject releasePlan(Call c) {
        List<String> planIds = c.list("PLAN_ID");
        if (planIds.isEmpty()) return fail("请您选择随访计划");
        JsonElement infos = JsonParser.parseString(c.str("PATIENT_INFOS", "[]"));
        if (!infos.isJsonArray() || infos.getAsJsonArray().size() == 0) return fail("请选择患者");
        JsonArray ids = new JsonArray();
        for (String planId : planIds) {
            JsonObject plan = c.store.find("followUpPlans", "ID", planId);
            if (plan == null) return fail("计划不存在");
        }
        for (String planId : planIds) {
            JsonObject plan = c.store.find("followUpPlans", "ID", planId);
            String recordId = null;
            for (JsonElement e : infos.getAsJsonArray()) {
                JsonObject info = e.getAsJsonObject();
                String user = Store.str(info, "USER_ID");
                JsonObject patient = c.store.find("patients", "USER_ID", user);
                JsonObject rec = new JsonObject();
                rec.addProperty("ID", c.store.nextId("followUpRecords", "ID"));
                rec.addProperty("PLAN_ID", planId);
                rec.addProperty("TITLE", Store.str(plan, "TITLE"));
                rec.addProperty("STAFF_ID", c.str("STAFF_ID"));
                rec.addProperty("USER_ID", user);
                rec.addProperty("ID_CARD", Store.str(info, "ID_CARD"));
                rec.addProperty("CREATE_TIME", Store.now());
                c.store.insert("followUpRecords", rec);
                if (recordId == null) recordId = Store.str(rec, "ID");
                int group = 0;
                for (JsonElement g : FollowupPlanService.groups(plan)) {
                    group++;
                    JsonElement items = g.getAsJsonObject().get("taskItemDatas");
                    if (items == null || !items.isJsonArray()) continue;
                    for (JsonElement it : items.getAsJsonArray()) {
                        c.store.insert("followUpTasks", task(c, plan, rec, patient, group, it.getAsJsonObject()));
                    }
                }
            }
            ids.add(recordId);
        }
        JsonObject r = ok();
        r.add("TASK_RECORD_ID_LIST", ids);
        return r;
    }

    private static JsonObject task(Call c, JsonObject plan, JsonObject rec, JsonObject patient, int group, JsonObject item) {
        JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("STAFF_ID"));
        JsonObject t = new JsonObject();
        t.addProperty("ID", c.store.nextId("followUpTasks", "ID"));
        t.addProperty("RECORD_ID", Store.str(rec, "ID"));
        t.addProperty("GROUP_NUM", String.valueOf(group));
        t.addProperty("PLAN_ID", Store.str(plan, "ID"));
        t.addProperty("TITLE", Store.str(plan, "TITLE"));
        t.addProperty("TASK_TYPE", Store.str(item, "itemType"));
        t.addProperty("TASK_STATUS", "0");
        t.addProperty("ARTICLE_ID", "1".equals(Store.str(item, "itemType")) ? Store.str(item, "chooseId") : "");
        t.addProperty("ARTICLE_TITLE", Store.str(item, "articleTitle"));
        t.addProperty("QUESTION_ID", "2".equals(Store.str(item, "itemType")) ? Store.str(item, "chooseId") : "");
        t.addProperty("QUESTION_TITLE", Store.str(item, "dcbTitle"));
        t.addProperty("CARE_CONTENT", Store.str(item, "careContent"));
        t.addProperty("CARE_FEEDBACK", Store.str(item, "careFeedback"));
        t.addProperty("REVISIT_TYPE", Store.str(item, "revisitType"));
        t.addProperty("CHECK_ITEMS", Store.str(item, "checkItems"));
        t.addProperty("STAFF_ID", c.str("STAFF_ID"));
        t.addProperty("STAFF_NAME", Store.str(staff, "STAFF_NAME"));
        t.addProperty("USER_ID", Store.str(rec, "USER_ID"));
        t.addProperty("ID_CARD", Store.str(rec, "ID_CARD"));
        t.addProperty("PATIENT_ID", Store.str(patient, "PATIENT_ID"));
        t.addProperty("NAME", Store.str(patient, "NAME"));
        t.addProperty("SEX", Store.str(patient, "SEX"));
        t.addProperty("MOBILE", Store.str(patient, "MOBILE"));
        t.addProperty("CREATE_TIME", Store.now());
        t.addProperty("PLAN_START_TIME", Store.now());
        return t;
    }

    private JsonObject taskList(Call c) {
        List<String> types = c.list("TASK_TYPE");
        List<String> statuses = c.list("TASK_STATUS_LIST");
        List<JsonObject> rows = c.store.filter("followUpTasks", t ->
                (!c.has("ID") || c.str("ID").equals(Store.str(t, "ID")))
                        && (!c.has("STAFF_ID") || c.str("STAFF_ID").equals(Store.str(t, "STAFF_ID")))
                        && (!c.has("USER_ID") || c.str("USER_ID").equals(Store.str(t, "USER_ID")))
                        && (!c.has("PATIENT_ID") || c.str("PATIENT_ID").equals(Store.str(t, "PATIENT_ID")))
                        && (types.isEmpty() || types.contains(Store.str(t, "TASK_TYPE")))
                        && (statuses.isEmpty() || statuses.contains(Store.str(t, "TASK_STATUS"))));
        List<JsonObject> newestFirst = new ArrayList<>(rows);
        Collections.reverse(newestFirst);
        JsonArray a = new JsonArray();
        int rn = (Math.max(1, c.intParam("page", 1)) - 1) * Math.max(1, c.intParam("rows", 10));
        for (JsonObject t : FollowupPlanService.pageOf(newestFirst, c)) {
            JsonObject o = t.deepCopy();
            o.addProperty("RN", String.valueOf(++rn));
            a.add(o);
        }
        JsonObject r = ok();
        r.add("rows", a);
        return r;
    }

    private JsonObject getTaskRecordFeedback(Call c) {
        JsonObject t = c.store.find("followUpTasks", "ID", c.str("taskRecordId"));
        if (t == null) return fail("任务不存在");
        JsonObject r = ok();
        r.addProperty("FEEDBACK_CONTENT", Store.str(t, "FEEDBACK_CONTENT"));
        r.addProperty("FEEDBACK_TIME", Store.str(t, "FEEDBACK_TIME"));
        return r;
    }

    private JsonObject createSummary(Call c) {
        if ("1".equals(c.str("MOULD_FLG")) && !c.has("TITLE")) return fail("标题必填");
        JsonObject s = new JsonObject();
        // the form's names are the columns already (applyParams would split them at each "_X")
        for (java.util.Map.Entry<String, JsonElement> e : c.params.entrySet()) {
            if (!List.of("service", "method", "api", "token").contains(e.getKey()) && !e.getValue().isJsonNull()) {
                s.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject patient = patientOf(c.store, c.str("DZ_ID"), c.str("CREATE_USER_ID"));
        s.addProperty("PATIENT_ID", Store.str(patient, "PATIENT_ID"));
        s.addProperty("PATIENT_USER_ID", Store.str(patient, "USER_ID"));
        s.addProperty("ID", c.store.nextId("followUpSummaries", "ID"));
        s.addProperty("CREATE_TIME", Store.now());
        c.store.insert("followUpSummaries", s);
        JsonObject r = ok();
        r.addProperty("id", Store.str(s, "ID"));
        return r;
    }

    private JsonObject getSummaryList(Call c) {
        String mould = c.str("MOULD_FLG");
        List<JsonObject> rows = c.store.filter("followUpSummaries", s ->
                (mould.isEmpty() || mould.equals(Store.str(s, "MOULD_FLG")))
                        && (!c.has("CREATE_USER_ID") || c.str("CREATE_USER_ID").equals(Store.str(s, "CREATE_USER_ID")))
                        // the history tab sends the patient's PATIENT_ID under this name
                        && (!c.has("PATIENT_USER_ID") || c.str("PATIENT_USER_ID").equals(Store.str(s, "PATIENT_USER_ID"))
                                || c.str("PATIENT_USER_ID").equals(Store.str(s, "PATIENT_ID"))));
        List<JsonObject> newestFirst = new ArrayList<>(rows);
        Collections.reverse(newestFirst);
        JsonArray a = new JsonArray();
        int rn = (Math.max(1, c.intParam("page", 1)) - 1) * Math.max(1, c.intParam("rows", 10));
        for (JsonObject s : FollowupPlanService.pageOf(newestFirst, c)) {
            JsonObject o = summaryBean(c.store, s);
            o.addProperty("RN", String.valueOf(++rn));
            a.add(o);
        }
        JsonObject r = ok();
        r.add("rows", a);
        return r;
    }

    /**
     * The patient a summary is written for: the consultation whose DZ_ID or IM group is dzId, else
     * the writer's newest consultation with the account dzId (a private chat's target), else that
     * account's default patient.
     */
    static JsonObject patientOf(Store store, String dzId, String writerUserId) {
        JsonObject dz = store.find("dz", r -> dzId.equals(Store.str(r, "DZ_ID"))
                || (!dzId.isEmpty() && dzId.equals(Store.str(r, "RY_GROUP_ID"))));
        if (dz == null) {
            JsonObject staff = store.find("staff", "USER_ID", writerUserId);
            List<JsonObject> mine = store.filter("dz", r -> dzId.equals(Store.str(r, "OP_USER_ID"))
                    && Store.str(staff, "STAFF_ID").equals(Store.str(r, "STAFF_ID")));
            dz = mine.isEmpty() ? null : mine.get(mine.size() - 1);
        }
        if (dz != null) return store.find("patients", "PATIENT_ID", Store.str(dz, "PATIENT_ID"));
        JsonObject p = store.find("patients", r -> dzId.equals(Store.str(r, "USER_ID")) && "1".equals(Store.str(r, "IS_DEFAULT")));
        return p != null ? p : store.find("patients", "USER_ID", dzId);
    }

    /** A summary row as SummaryByIdBean: its fields plus the patient, the writer, the team and the period. */
    static JsonObject summaryBean(Store store, JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonObject patient = store.find("patients", "PATIENT_ID", Store.str(s, "PATIENT_ID"));
        JsonObject staff = store.find("staff", "USER_ID", Store.str(s, "CREATE_USER_ID"));
        JsonObject dep = store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        o.addProperty("NAME", Store.str(patient, "NAME"));
        o.addProperty("SEX", "1".equals(Store.str(patient, "SEX")) ? "男" : patient == null ? "" : "女");
        o.addProperty("AGE", DzService.age(Store.str(patient, "ID_CARD")));
        o.addProperty("CREATE_USER", Store.str(staff, "STAFF_NAME"));
        o.addProperty("DEPNAME", Store.str(dep, "DEP_NAME"));
        // the team of a team order's consultation (DZ_ID is the consultation or its IM group)
        String dzId = Store.str(s, "DZ_ID");
        JsonObject dz = store.find("dz", r -> !dzId.isEmpty() && (dzId.equals(Store.str(r, "DZ_ID")) || dzId.equals(Store.str(r, "RY_GROUP_ID"))));
        o.addProperty("TEAM", Store.str(store.find("kfTeams", "TEAM_ID", Store.str(dz, "KF_TEAM_ID")), "NAME"));
        String start = Store.str(s, "SF_DATE_START");
        String end = Store.str(s, "SF_DATE_END");
        o.addProperty("SF_DATE_START", start.length() >= 10 ? start.substring(0, 10) : start);
        o.addProperty("SF_DATE_END", end.length() >= 10 ? end.substring(0, 10) : end);
        o.addProperty("SFQJ", Store.str(o, "SF_DATE_START") + "至" + Store.str(o, "SF_DATE_END"));
        return o;
    }

    private JsonObject deleteSummary(Call c) {
        String id = c.str("ID", c.str("id"));
        return c.store.remove("followUpSummaries", s -> id.equals(Store.str(s, "ID"))) == 0 ? fail("小结不存在") : ok();
    }
}
