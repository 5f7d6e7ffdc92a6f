// Backend stand-in (the real hospital backend is not available): evaluateService — patients'
// evaluations of a doctor's services, by star count, with the doctor's star report.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Table evaluations: EVALUATION_ID, STAFF_ID, USER_ID, USER_NAME, NICK_NAME, EVALUATION_NUM (1-5
 * stars), MARK (the text), SRC_TYPE ("consult_txt", "fz", ...), SRC_ID, STATUS ("P" published),
 * EVALUATION_TIME, REPLY_CONTENT.
 */
public final class PersonEvaluateService extends BackendService {

    public PersonEvaluateService() {
        super("evaluateService");
        on("getEvaluation", this::getEvaluation);
    }

    private static int stars(JsonObject row) {
        try {
            return (int) Math.round(Double.parseDouble(Store.str(row, "EVALUATION_NUM")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The staff member's evaluations of the source types (srcTypeList) and status, with evNum
     * stars when given, newest first (evaluations, paged by MIN_ROWS/MAX_ROWS); with srcTypeReport
     * "Y" also the count per star and the share of 4 and 5 stars over all of them.
     */
    private JsonObject getEvaluation(Call c) {
        String staffId = c.str("staffId");
        List<String> types = c.list("srcTypeList");
        List<JsonObject> all = c.store.filter("evaluations", row -> staffId.equals(Store.str(row, "STAFF_ID"))
                && (types.isEmpty() || types.contains(Store.str(row, "SRC_TYPE")))
                && (!c.has("status") || c.str("status").equals(Store.str(row, "STATUS"))));
        all.sort(Store.byColumn("EVALUATION_TIME").reversed());
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject row : all) {
            if (!c.has("evNum") || String.valueOf(stars(row)).equals(c.str("evNum"))) {
                JsonObject o = Store.copy(row);
                o.addProperty("EVALUATION_NUM", stars(row));
                picked.add(o);
            }
        }
        JsonObject r = ok();
        r.add("evaluations", array(page(picked, c)));
        JsonObject report = new JsonObject();
        int[] counts = new int[6];
        for (JsonObject row : all) {
            int s = stars(row);
            if (s >= 1 && s <= 5) {
                counts[s]++;
            }
        }
        for (int s = 1; s <= 5; s++) {
            report.addProperty("NUM_" + s, counts[s]);
        }
        int total = all.size();
        report.addProperty("TOTAL", String.valueOf(total));
        report.addProperty("SATISFIED_PERCENT", total == 0 ? "0" : String.valueOf(Math.round((counts[4] + counts[5]) * 100.0 / total)));
        r.add("srcTypeReport", report);
        return r;
    }
}
