// Backend stand-in (the real hospital backend is not available): questionnaires of the follow-up
// centre (J17) and a doctor's collection of questionnaires and patient-education articles.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Tables: questions (QuestionBean fields: id, title, typeName, srcCode 1 platform / 2 hospital,
 * orgId, orgName, publicStatus), education (EducationBean fields), staffCollects (id, collectType
 * 1 article / 2 questionnaire, articleId, questionId, staffId, createTime).
 */
public final class FollowupQuestionService extends BackendService {

    public FollowupQuestionService() {
        super("questionService");
        on("getQuestionList", this::getQuestionList);
        on("getStaffCollectList", this::getStaffCollectList);
        on("addStaffCollect", this::addStaffCollect);
        on("deleteStaffCollect", this::deleteStaffCollect);
    }

    private JsonObject getQuestionList(Call c) {
        String name = c.str("name").trim();
        String src = c.str("srcCode");
        List<JsonObject> rows = c.store.filter("questions", q -> (src.isEmpty() || src.equals(Store.str(q, "srcCode")))
                && (name.isEmpty() || Store.str(q, "title").contains(name)));
        JsonObject r = ok();
        r.add("rows", array(FollowupPlanService.pageOf(rows, c)));
        return r;
    }

    private JsonObject getStaffCollectList(Call c) {
        String type = c.str("collectType");
        String staff = c.str("staffId");
        List<JsonObject> rows = c.store.filter("staffCollects", s -> staff.equals(Store.str(s, "staffId"))
                && (type.isEmpty() || type.equals(Store.str(s, "collectType"))));
        JsonArray a = new JsonArray();
        for (JsonObject s : FollowupPlanService.pageOf(rows, c)) {
            JsonObject o = s.deepCopy();
            JsonObject article = c.store.find("education", "id", Store.str(s, "articleId"));
            JsonObject question = c.store.find("questions", "id", Store.str(s, "questionId"));
            o.addProperty("articleTitle", Store.str(article, "title"));
            o.addProperty("questionTitle", Store.str(question, "title"));
            o.addProperty("readCount", String.valueOf(c.store.filter("followUpTasks",
                    t -> !Store.str(s, "articleId").isEmpty() && Store.str(s, "articleId").equals(Store.str(t, "ARTICLE_ID"))
                            && "3".equals(Store.str(t, "TASK_STATUS"))).size()));
            a.add(o);
        }
        JsonObject r = ok();
        r.add("rows", a);
        return r;
    }

    /** "data": the list of collect beans; one already collected is not added twice. */
    private JsonObject addStaffCollect(Call c) {
        JsonElement data = c.raw("data");
        if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) return fail("请选择一个模板");
        for (JsonElement e : data.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            String type = Store.str(in, "collectType");
            String ref = "1".equals(type) ? Store.str(in, "articleId") : Store.str(in, "questionId");
            String table = "1".equals(type) ? "education" : "questions";
            if (c.store.find(table, "id", ref) == null) return fail("模板不存在");
            String column = "1".equals(type) ? "articleId" : "questionId";
            if (c.store.find("staffCollects", s -> Store.str(in, "staffId").equals(Store.str(s, "staffId"))
                    && ref.equals(Store.str(s, column))) != null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", c.store.nextId("staffCollects", "id"));
            row.addProperty("collectType", type);
            row.addProperty("articleId", "1".equals(type) ? ref : "");
            row.addProperty("questionId", "2".equals(type) ? ref : "");
            row.addProperty("staffId", Store.str(in, "staffId"));
            row.addProperty("createTime", Store.now());
            c.store.insert("staffCollects", row);
        }
        return ok();
    }

    private JsonObject deleteStaffCollect(Call c) {
        String id = c.str("id");
        String staff = c.str("staffId");
        int n = c.store.remove("staffCollects", s -> id.equals(Store.str(s, "id")) && staff.equals(Store.str(s, "staffId")));
        return n == 0 ? fail("收藏不存在") : ok();
    }
}
