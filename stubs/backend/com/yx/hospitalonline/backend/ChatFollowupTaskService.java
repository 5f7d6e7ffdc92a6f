// Backend stand-in (the real hospital backend is not available): followUpTaskService releaseTask —
// a single follow-up task sent from the chat (articles, questionnaires, a care reminder, a revisit)
// to one patient, kept in table followUpTasks (the TaskBean columns, as FollowupTaskService makes
// them) so that the follow-up lists show it.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** TASK_TYPE 1 article (ARTICLE_ID list), 2 questionnaire (QUESTION_ID list), 3 care reminder, 4 revisit. */
public final class ChatFollowupTaskService extends BackendService {

    public ChatFollowupTaskService() {
        super("followUpTaskService");
        on("releaseTask", this::releaseTask);
    }

    /** One task per article or questionnaire (one for types 3 and 4); TASK_RECORD_ID_LIST in that order. */
    private JsonObject releaseTask(Call c) {
        JsonObject patient = c.has("PATIENT_ID") ? c.store.find("patients", "PATIENT_ID", c.str("PATIENT_ID")) : null;
        if (patient == null) return fail("患者信息异常");
        String type = c.str("TASK_TYPE");
        List<String> refs = new ArrayList<>();
        switch (type) {
            case "1":
                refs = c.list("ARTICLE_ID");
                for (String id : refs) if (c.store.find("education", "id", id) == null) return fail("文章不存在");
                break;
            case "2":
                refs = c.list("QUESTION_ID");
                for (String id : refs) if (c.store.find("questions", "id", id) == null) return fail("调查表不存在");
                break;
            case "3":
                if (!c.has("CARE_CONTENT")) return fail("请输入关心提醒");
                refs.add("");
                break;
            case "4":
                if (c.str("REVISIT_TYPE").isEmpty()) return fail("请选择复诊形式");
                refs.add("");
                break;
            default:
                return fail("任务类型错误");
        }
        if (refs.isEmpty()) return fail("请选择发送内容");
        JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("STAFF_ID"));
        if (staff == null) return fail("医护不存在");
        JsonArray ids = new JsonArray();
        for (String ref : refs) {
            JsonObject t = new JsonObject();
            t.addProperty("ID", c.store.nextId("followUpTasks", "ID"));
            t.addProperty("PLAN_ID", "");
            t.addProperty("TASK_TYPE", type);
            t.addProperty("TASK_STATUS", "0");
            t.addProperty("TASK_SRC", "chat");
            JsonObject article = "1".equals(type) ? c.store.find("education", "id", ref) : null;
            JsonObject question = "2".equals(type) ? c.store.find("questions", "id", ref) : null;
            t.addProperty("ARTICLE_ID", article == null ? "" : ref);
            t.addProperty("ARTICLE_TITLE", Store.str(article, "title"));
            t.addProperty("QUESTION_ID", question == null ? "" : ref);
            t.addProperty("QUESTION_TITLE", Store.str(question, "title"));
            t.addProperty("TITLE", article != null ? Store.str(article, "title")
                    : question != null ? Store.str(question, "title") : "3".equals(type) ? "关心提醒" : "复查复诊");
            t.addProperty("CARE_CONTENT", c.str("CARE_CONTENT"));
            t.addProperty("CARE_FEEDBACK", c.str("CARE_FEEDBACK"));
            t.addProperty("REVISIT_TYPE", c.str("REVISIT_TYPE"));
            t.addProperty("CHECK_ITEMS", "null".equals(c.str("CHECK_ITEMS")) ? "" : c.str("CHECK_ITEMS"));
            t.addProperty("RESTAFF_ID", c.str("RESTAFF_ID"));
            t.addProperty("RESTAFF_DEP_ID", c.str("RESTAFF_DEP_ID"));
            t.addProperty("STAFF_ID", c.str("STAFF_ID"));
            t.addProperty("STAFF_NAME", Store.str(staff, "STAFF_NAME"));
            t.addProperty("USER_ID", Store.str(patient, "USER_ID"));
            t.addProperty("ID_CARD", Store.str(patient, "ID_CARD"));
            t.addProperty("PATIENT_ID", Store.str(patient, "PATIENT_ID"));
            t.addProperty("NAME", Store.str(patient, "NAME"));
            t.addProperty("SEX", Store.str(patient, "SEX"));
            t.addProperty("MOBILE", Store.str(patient, "MOBILE"));
            t.addProperty("CREATE_TIME", Store.now());
            t.addProperty("PLAN_START_TIME", Store.now());
            c.store.insert("followUpTasks", t);
            ids.add(Store.str(t, "ID"));
        }
        JsonObject r = ok();
        r.add("TASK_RECORD_ID_LIST", ids);
        return r;
    }
}
