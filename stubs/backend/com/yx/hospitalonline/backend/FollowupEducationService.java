// Backend stand-in (the real hospital backend is not available): patient-education articles of the
// follow-up centre (J17): the article library and one article's content.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.List;

/** Table education: EducationBean fields (id, title, content, srcCode, orgId, publicStatus, verifyStatus...). */
public final class FollowupEducationService extends BackendService {

    public FollowupEducationService() {
        super("educationService");
        on("getEducation", this::getEducation);
    }

    private JsonObject getEducation(Call c) {
        String title = c.str("title").trim();
        List<JsonObject> rows = c.store.filter("education", a ->
                (!c.has("id") || c.str("id").equals(Store.str(a, "id")))
                        && (!c.has("srcCode") || c.str("srcCode").equals(Store.str(a, "srcCode")))
                        && (!c.has("orgId") || c.str("orgId").equals(Store.str(a, "orgId")))
                        && (!c.has("publicStatus") || c.str("publicStatus").equals(Store.str(a, "publicStatus")))
                        && (!c.has("verifyStatus") || c.str("verifyStatus").equals(Store.str(a, "verifyStatus")))
                        && (title.isEmpty() || Store.str(a, "title").contains(title)));
        JsonObject r = ok();
        r.add("rows", array(FollowupPlanService.pageOf(rows, c)));
        return r;
    }
}
