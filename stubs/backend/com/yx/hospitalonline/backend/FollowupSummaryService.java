// Backend stand-in (the real hospital backend is not available): one follow-up summary or summary
// template read back by its id (J17). (Single tasks sent to a patient: ChatFollowupTaskService.)
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/** Reads followUpSummaries (see FollowupTaskService). */
public final class FollowupSummaryService extends BackendService {

    public FollowupSummaryService() {
        super("followUpTaskService");
        on("getSummaryById", this::getSummaryById);
    }

    /** One summary or summary template (SummaryByIdBean), with its patient and writer filled in. */
    private JsonObject getSummaryById(Call c) {
        JsonObject s = c.store.find("followUpSummaries", "ID", c.str("ID"));
        if (s == null) return fail("小结不存在");
        JsonObject r = ok();
        r.add("data", FollowupTaskService.summaryBean(c.store, s));
        return r;
    }
}
