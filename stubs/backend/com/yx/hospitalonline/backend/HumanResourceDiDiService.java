// Backend stand-in (the real hospital backend is not available): diDiHuShiService — the human
// resources emergency pool: activities an organisation recruits staff for, sign-ups, on-site
// sign-in / sign-out, and the system messages sent to staff about them.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables: hrActs (ID, ORG_ID, SUBJECT, STATUS 2 recruiting / 3 recruiting over / 4 closed /
 * 5 running, START_ORGNAME, CONTACT_NAME, CONTACT_TEL, ACT_ADDRESS, ACT_LATITUDE, ACT_LONGITUDE,
 * ACT_TIME(_START/_END), RECRUIT_TIME(_START/_END), CONTENT, SIGN_LIMITS, SIGN_POINT_FLG, ...),
 * hrEnrolls (ID, ACT_BASE_ID, STAFF_ID, STAFF_NAME, DEP_ID, DEP_NAME, STAFF_TYPE_ID,
 * STAFF_TYPE_NAME, EXPERT_TYPE, STAFF_TEL, ENROLL_TIME, VERIFY_STATUS 1 waiting / 2 passed /
 * 3 refused), hrSigns (ID, ACT_BASE_ID, STAFF_ID, ..., SIGN_FLG 1 in / 2 out, SIGN_TIME,
 * SIGN_ADDRESS, SIGN_LATITUDE, SIGN_LONGITUDE), hrNotifs (ID, STAFFID: the staff's user id,
 * SRCID: the activity, SRCTYPE, TARGETTYPE, SUBJECT, MESSAGE, DATETIME, ORGID, ORGNAME).
 */
public final class HumanResourceDiDiService extends BackendService {

    public HumanResourceDiDiService() {
        super("diDiHuShiService");
        on("getList", this::getList);
        on("getActById", this::getActById);
        on("sigUp", this::sigUp);
        on("getSigInStatus", this::getSigInStatus);
        on("sigIn", this::sigIn);
        on("getNotifList", this::getNotifList);
    }

    /** The organisation's activities in the STATUS list, newest first, by page and rows: rows. */
    private JsonObject getList(Call c) {
        List<String> statuses = c.list("STATUS");
        List<JsonObject> rows = c.store.filter("hrActs", a ->
                (statuses.isEmpty() || statuses.contains(Store.str(a, "STATUS")))
                        && (!c.has("ORG_ID") || c.str("ORG_ID").equals(Store.str(a, "ORG_ID"))));
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        JsonObject r = ok();
        r.add("rows", array(pageOf(rows, c)));
        r.addProperty("total", String.valueOf(rows.size()));
        return r;
    }

    /**
     * One activity (hdData) with its sign-ups (bmList), the asking staff's sign-in records
     * (qdList) and whether that staff has signed up (isIn).
     */
    private JsonObject getActById(Call c) {
        JsonObject act = c.store.find("hrActs", "ID", c.str("ID"));
        if (act == null) {
            return fail("活动不存在");
        }
        String actId = Store.str(act, "ID");
        String staffId = c.str("STAFF_ID");
        List<JsonObject> bm = new ArrayList<>();
        boolean in = false;
        for (JsonObject e : c.store.where("hrEnrolls", "ACT_BASE_ID", actId)) {
            JsonObject copy = Store.copy(e);
            copy.addProperty("EXPERT_TYPE_NAME", expertTypeName(Store.str(e, "EXPERT_TYPE")));
            copy.addProperty("VERIFY_STATUS_NAME", verifyName(Store.str(e, "VERIFY_STATUS")));
            bm.add(copy);
            in |= staffId.equals(Store.str(e, "STAFF_ID"));
        }
        List<JsonObject> qd = new ArrayList<>();
        for (JsonObject s : c.store.filter("hrSigns", s -> actId.equals(Store.str(s, "ACT_BASE_ID"))
                && staffId.equals(Store.str(s, "STAFF_ID")))) {
            JsonObject copy = Store.copy(s);
            copy.addProperty("EXPERT_TYPE_NAME", expertTypeName(Store.str(s, "EXPERT_TYPE")));
            copy.addProperty("SIGN_FLG_NAME", "2".equals(Store.str(s, "SIGN_FLG")) ? "签退" : "签到");
            qd.add(copy);
        }
        JsonObject hd = Store.copy(act);
        for (String k : new String[]{"ACT_ADDRESS", "ACT_LATITUDE", "ACT_LONGITUDE", "ACT_TIME", "CONTACT_NAME",
                "CONTACT_TEL", "CONTENT", "CREATE_TIME", "CREATE_USER", "RECRUIT_TIME", "SIGN_LIMITS",
                "SIGN_POINT_FLG", "START_ORGNAME", "SUBJECT", "VERIFY_COMMENT", "VERIFY_STATUS",
                "VERIFY_STATUS_NAME", "VERIFY_TIME", "STATUS", "VERIFY_USER"}) {
            if (!hd.has(k)) {
                hd.addProperty(k, "");
            }
        }
        JsonObject r = ok();
        r.add("hdData", hd);
        r.add("bmList", array(bm));
        r.add("qdList", array(qd));
        r.addProperty("isIn", in);
        return r;
    }

    /** Signs the staff up for a recruiting activity (waiting for verification); tells the staff. */
    private JsonObject sigUp(Call c) {
        JsonObject act = c.store.find("hrActs", "ID", c.str("ACT_BASE_ID"));
        if (act == null) {
            return fail("活动不存在");
        }
        if (!"2".equals(Store.str(act, "STATUS"))) {
            return fail("招募已结束,报名失败");
        }
        String actId = Store.str(act, "ID");
        if (c.store.find("hrEnrolls", e -> actId.equals(Store.str(e, "ACT_BASE_ID"))
                && c.str("STAFF_ID").equals(Store.str(e, "STAFF_ID"))) != null) {
            return fail("您已报名该活动");
        }
        JsonObject e = new JsonObject();
        copyParams(e, c, "ACT_BASE_ID", "STAFF_ID", "STAFF_NAME", "DEP_ID", "DEP_NAME", "STAFF_TYPE_ID",
                "STAFF_TYPE_NAME", "EXPERT_TYPE", "STAFF_TEL");
        e.addProperty("ID", c.store.nextId("hrEnrolls", "ID"));
        e.addProperty("ENROLL_TIME", Store.now());
        e.addProperty("VERIFY_STATUS", "1");
        c.store.insert("hrEnrolls", e);
        JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("STAFF_ID"));
        notify(c, Store.str(staff, "USER_ID"), act,
                "您已报名活动「" + Store.str(act, "SUBJECT") + "」，请等待审核");
        return ok();
    }

    /** status "0": the staff has not signed in to the activity yet; "1" signed in; "2" signed out. */
    private JsonObject getSigInStatus(Call c) {
        String status = "0";
        for (JsonObject s : c.store.filter("hrSigns", s -> c.str("ACT_BASE_ID").equals(Store.str(s, "ACT_BASE_ID"))
                && c.str("STAFF_ID").equals(Store.str(s, "STAFF_ID")))) {
            status = "2".equals(Store.str(s, "SIGN_FLG")) ? "2" : "1";
        }
        JsonObject r = ok();
        r.addProperty("status", status);
        return r;
    }

    /** Records a sign-in (SIGN_FLG 1) or sign-out (2) of a verified staff at a running activity. */
    private JsonObject sigIn(Call c) {
        JsonObject act = c.store.find("hrActs", "ID", c.str("ACT_BASE_ID"));
        if (act == null) {
            return fail("活动不存在");
        }
        if (!"5".equals(Store.str(act, "STATUS"))) {
            return fail("活动未在进行中");
        }
        String actId = Store.str(act, "ID");
        JsonObject enroll = c.store.find("hrEnrolls", e -> actId.equals(Store.str(e, "ACT_BASE_ID"))
                && c.str("STAFF_ID").equals(Store.str(e, "STAFF_ID")));
        if (enroll == null || !"2".equals(Store.str(enroll, "VERIFY_STATUS"))) {
            return fail("您未通过该活动的报名审核");
        }
        JsonObject s = new JsonObject();
        copyParams(s, c, "ACT_BASE_ID", "STAFF_ID", "STAFF_NAME", "DEP_ID", "DEP_NAME", "STAFF_TYPE_ID",
                "STAFF_TYPE_NAME", "EXPERT_TYPE", "SIGN_LONGITUDE", "SIGN_LATITUDE", "SIGN_ADDRESS", "SIGN_FLG");
        s.addProperty("ID", c.store.nextId("hrSigns", "ID"));
        s.addProperty("SIGN_TIME", Store.now());
        c.store.insert("hrSigns", s);
        return ok();
    }

    /** The staff's system messages, newest first, by page and rows: rows, total. */
    private JsonObject getNotifList(Call c) {
        List<JsonObject> rows = c.store.where("hrNotifs", "STAFFID", c.str("staffUserId"));
        rows.sort(Store.byColumn("DATETIME").reversed());
        JsonObject r = ok();
        r.add("rows", array(pageOf(rows, c)));
        r.addProperty("total", String.valueOf(rows.size()));
        return r;
    }

    /** The named parameters (already column names) into row. */
    private static void copyParams(JsonObject row, Call c, String... keys) {
        for (String k : keys) {
            row.addProperty(k, c.str(k));
        }
    }

    private static void notify(Call c, String userId, JsonObject act, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("ID", c.store.nextId("hrNotifs", "ID"));
        n.addProperty("STAFFID", userId);
        n.addProperty("SRCID", Store.str(act, "ID"));
        n.addProperty("SRCTYPE", "1");
        n.addProperty("TARGETTYPE", "1");
        n.addProperty("SUBJECT", Store.str(act, "SUBJECT"));
        n.addProperty("MESSAGE", message);
        n.addProperty("ORGID", Store.str(act, "ORG_ID"));
        n.addProperty("ORGNAME", Store.str(act, "START_ORGNAME"));
        n.addProperty("DATETIME", Store.now());
        c.store.insert("hrNotifs", n);
    }

    /** Rows of page (1-based) of rows per page, copied, numbered RN; all without them. */
    private static List<JsonObject> pageOf(List<JsonObject> rows, Call c) {
        int size = c.intParam("rows", Integer.MAX_VALUE);
        int page = Math.max(1, c.intParam("page", 1));
        long from = (long) (page - 1) * size;
        List<JsonObject> out = new ArrayList<>();
        for (int i = (int) Math.min(from, rows.size()); i < rows.size() && out.size() < size; i++) {
            JsonObject copy = Store.copy(rows.get(i));
            copy.addProperty("RN", String.valueOf(i + 1));
            out.add(copy);
        }
        return out;
    }

    private static String expertTypeName(String type) {
        switch (type) {
            case "1":
                return "医生";
            case "2":
            case "3":
                return "护士";
            case "4":
                return "药师";
            default:
                return "其他";
        }
    }

    private static String verifyName(String status) {
        switch (status) {
            case "2":
                return "已通过";
            case "3":
                return "未通过";
            default:
                return "待审核";
        }
    }
}
