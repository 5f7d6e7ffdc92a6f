// Backend stand-in (the real hospital backend is not available): dzService.getKfSummary — the
// follow-up summaries written for one consultation (rows of followUpSummaries, see
// FollowupTaskService, which creates them with the consultation's DZ_ID).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HumanResourceDzService extends BackendService {

    public HumanResourceDzService() {
        super("dzService");
        on("getKfSummary", this::getKfSummary);
    }

    /** The consultation's summaries (not templates unless MOULD_FLG asks), newest first: rows. */
    private JsonObject getKfSummary(Call c) {
        String mould = c.str("MOULD_FLG");
        List<JsonObject> rows = new ArrayList<>(c.store.filter("followUpSummaries", s ->
                c.str("dzId").equals(Store.str(s, "DZ_ID"))
                        && (mould.isEmpty() || mould.equals(Store.str(s, "MOULD_FLG")))));
        Collections.reverse(rows);
        List<JsonObject> out = new ArrayList<>();
        int rn = c.intParam("MIN_ROWS", 0) + 1;
        for (JsonObject s : page(rows, c)) {
            JsonObject copy = Store.copy(s);
            copy.addProperty("RN", String.valueOf(rn++));
            out.add(copy);
        }
        JsonObject r = ok();
        r.add("rows", array(out));
        return r;
    }
}
