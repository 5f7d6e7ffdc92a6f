// Backend stand-in (the real hospital backend is not available): consultService visit settings —
// whether the doctor takes online visits, and the weekly visit periods.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/**
 * Table visitSettings: STAFF_ID, STATUS ("C" online for internet visits, "Y" online with medical
 * insurance prescriptions, "R" offline), PERIODS (comma separated "day_slot": day 0-6 from Monday,
 * slot 0 morning / 1 noon / 2 afternoon), OP_TIME.
 */
public final class PersonConsultService extends BackendService {

    public PersonConsultService() {
        super("consultService");
        on("getVisitPeriod", this::getVisitPeriod);
        on("setVisitPeriod", this::setVisitPeriod);
    }

    private static JsonObject setting(Call c) {
        String staffId = c.str("staffId");
        JsonObject row = c.store.find("visitSettings", "STAFF_ID", staffId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("STAFF_ID", staffId);
            row.addProperty("STATUS", "R");
            row.addProperty("PERIODS", "");
            c.store.insert("visitSettings", row);
        }
        return row;
    }

    /** status, and period: {"day_slot": "C"} for each period the doctor sits. */
    private JsonObject getVisitPeriod(Call c) {
        if (c.store.find("staff", "STAFF_ID", c.str("staffId")) == null) {
            return fail("医生信息不存在");
        }
        JsonObject row = setting(c);
        JsonObject period = new JsonObject();
        for (String p : Store.str(row, "PERIODS").split(",")) {
            if (p.matches("[0-6]_[0-2]")) {
                period.addProperty(p, "C");
            }
        }
        JsonObject r = ok();
        r.addProperty("status", Store.str(row, "STATUS"));
        r.add("period", period);
        return r;
    }

    /** Sets status (C, Y or R); the staff row's VISIT_STATUS follows ("1" online, "0" offline). */
    private JsonObject setVisitPeriod(Call c) {
        if (c.store.find("staff", "STAFF_ID", c.str("staffId")) == null) {
            return fail("医生信息不存在");
        }
        String status = c.str("status");
        if (!status.equals("C") && !status.equals("Y") && !status.equals("R")) {
            return fail("请选择出诊状态");
        }
        JsonObject row = setting(c);
        row.addProperty("STATUS", status);
        row.addProperty("OP_TIME", Store.now());
        c.store.find("staff", "STAFF_ID", c.str("staffId")).addProperty("VISIT_STATUS", status.equals("R") ? "0" : "1");
        return ok();
    }
}
