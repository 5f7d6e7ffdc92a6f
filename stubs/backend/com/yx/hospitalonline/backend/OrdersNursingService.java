// Backend stand-in (the real hospital backend is not available): nursingService — nursing orders
// (lists by state, detail, and the records that move an order through its states).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables (columns named as the app's beans read them):
 * <ul>
 * <li>hlOrders: tjId, orgId, state (1 待支付, 2 待接单, 3 待接收, 4 已接收, 5 服务中, 6 已完成, 7 已取消,
 * 8 已关闭, 9 待派单, 11 已作废), serviceNurseId (the nurse the order is with), productName, patient*,
 * addName, addPhone, address, serviceTime, orderTime, payTime, totalPrice, canAddGd ...</li>
 * <li>hlRecords: one per addHlRecord (tjId, rcType, rcUser, description, rcTime ...), newest first
 * in the detail.</li>
 * <li>hlReceives: one per dispatch (rcType 32/34): tjId, serviceNurseId, extNurseId,
 * receiveAssessment, envAssessment, receiveTime, predictTime.</li>
 * <li>hlBacks: one per refund (31) or refusal (30): tjId, reason, backNurseName, backTime.</li>
 * <li>hlGdOrders: consumables orders of a nursing order (hlOrderId, gdOrderId, payStatus "0" unpaid).</li>
 * </ul>
 * The app sends most fields under "body"; they are read merged with the top-level ones.
 */
public final class OrdersNursingService extends BackendService {

    public OrdersNursingService() {
        super("nursingService");
        on("getHlListNurse", this::getHlListNurse);
        on("orderDetail", this::orderDetail);
        on("addHlRecord", this::addHlRecord);
        on("cancelHlOrder", this::cancelHlOrder);
    }

    /** The call with the fields of "body" lifted to the top level. */
    static Call flat(Call c) {
        JsonElement body = c.raw("body");
        if (body == null || !body.isJsonObject()) {
            return c;
        }
        JsonObject merged = c.params.deepCopy();
        for (java.util.Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        return new Call(c.service, c.method, merged, c.store, c.server);
    }

    private static String staffName(Store s, String staffId) {
        return Store.str(s.find("staff", "STAFF_ID", staffId), "STAFF_NAME");
    }

    /**
     * Orders of nurseId by state list (comma separated), patientName, orderTime range
     * (startDate..endDate), page pageNo (from 1) of pageSize, newest first: list and count. isALL
     * "0"/"1" (the station's list) gives every order of the nurse's organisation; otherwise the
     * nurse's own orders (served by her), or, for a dispatching nurse (HL_ACCEPT "1"), also her
     * organisation's orders waiting for dispatch; the platform (EXPERT_TYPE "5") gets its
     * organisation's orders in every state (its filters ask for each).
     */
    private JsonObject getHlListNurse(Call call) {
        Call c = flat(call);
        String nurseId = c.str("nurseId");
        JsonObject me = c.store.find("staff", "STAFF_ID", nurseId);
        boolean all = "0".equals(c.str("isALL")) || "1".equals(c.str("isALL"));
        boolean platform = "5".equals(Store.str(me, "EXPERT_TYPE"));
        boolean dispatcher = "1".equals(Store.str(me, "HL_ACCEPT"));
        List<String> states = c.list("state");
        String from = c.str("startDate");
        String to = c.str("endDate");
        List<JsonObject> rows = c.store.filter("hlOrders", o -> {
            String state = Store.str(o, "state");
            boolean mine = nurseId.equals(Store.str(o, "serviceNurseId")) || platform
                    || (dispatcher && ("9".equals(state) || "2".equals(state) || "1".equals(state)));
            boolean sameOrg = Store.str(me, "ORG_ID").equals(Store.str(o, "orgId"));
            String time = Store.str(o, "orderTime");
            return ((all && sameOrg) || (!all && mine && sameOrg))
                    && (states.isEmpty() || states.contains(state))
                    && (!c.has("patientName") || Store.str(o, "patientName").contains(c.str("patientName")))
                    && (from.isEmpty() || time.compareTo(from) >= 0)
                    && (to.isEmpty() || time.compareTo(to) <= 0);
        });
        rows.sort(Store.byColumn("orderTime").reversed());
        int size = c.intParam("pageSize", 10);
        int pageNo = Math.max(1, c.intParam("pageNo", 1));
        List<JsonObject> out = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(rows.size(), pageNo * size); i++) {
            JsonObject o = rows.get(i);
            JsonObject b = new JsonObject();
            for (String k : new String[]{"orderTime", "patientIdCard", "patientName", "patientSex", "payWayCode",
                    "productName", "serviceTime", "predictTime", "state", "addName", "address", "tjId", "patientAge"}) {
                b.addProperty(k, Store.str(o, k));
            }
            b.addProperty("price", Store.str(o, "totalPrice"));
            b.addProperty("serviceNurse", staffName(c.store, Store.str(o, "serviceNurseId")));
            out.add(b);
        }
        JsonObject r = ok();
        r.add("list", array(out));
        r.addProperty("count", rows.size());
        return r;
    }

    private static JsonObject nurse(Store s, String staffId) {
        JsonObject staff = s.find("staff", "STAFF_ID", staffId);
        JsonObject n = new JsonObject();
        n.addProperty("staffId", staffId);
        n.addProperty("name", Store.str(staff, "STAFF_NAME"));
        n.addProperty("url", Store.str(staff, "STAFF_ICON"));
        n.addProperty("certificateId", Store.str(staff, "STAFF_CODE"));
        return n;
    }

    /** orderDetail: the order with its receive, back and service records (newest first). */
    private JsonObject orderDetail(Call call) {
        Call c = flat(call);
        JsonObject o = c.store.find("hlOrders", "tjId", c.str("tjId"));
        if (o == null) {
            return fail("订单不存在");
        }
        String tjId = Store.str(o, "tjId");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"canAddGd", "disPrice", "servDis", "transStatus", "payWayCode",
                "productImgUrl", "productName", "state"}) {
            d.addProperty(k, Store.str(o, k));
        }
        JsonObject base = new JsonObject();
        for (String k : new String[]{"addName", "addPhone", "address", "basicPrice", "content", "orgId",
                "serviceTime", "patientId", "patientUserId", "patientIdCard", "patientName", "patientPhone",
                "patientSex", "payTime", "patientAge", "productPrice", "tjId", "totalPrice", "url", "orderTime"}) {
            base.addProperty(k, Store.str(o, k));
        }
        base.addProperty("orderInfoProductName", Store.str(o, "productName"));
        d.add("baseOrderInfo", base);

        List<JsonObject> receives = c.store.where("hlReceives", "tjId", tjId);
        JsonArray rec = new JsonArray();
        for (int i = receives.size() - 1; i >= 0; i--) {
            JsonObject r = receives.get(i);
            JsonObject ro = new JsonObject();
            for (String k : new String[]{"receiveTime", "receiveAssessment", "envAssessment", "predictTime",
                    "nurseReceiveTime", "state"}) {
                ro.addProperty(k, Store.str(r, k));
            }
            ro.addProperty("receiveNurseName", staffName(c.store, Store.str(r, "dispatcherId")));
            ro.add("serviceNurse", nurse(c.store, Store.str(r, "serviceNurseId")));
            JsonArray acc = new JsonArray();
            if (!Store.str(r, "extNurseId").isEmpty()) {
                acc.add(nurse(c.store, Store.str(r, "extNurseId")));
            }
            ro.add("accompanyNurseList", acc);
            rec.add(ro);
        }
        if (rec.size() == 0) {
            // Not yet dispatched: the order's nurse (if any) stands as the receive record.
            JsonObject ro = new JsonObject();
            ro.add("serviceNurse", nurse(c.store, Store.str(o, "serviceNurseId")));
            rec.add(ro);
        }
        d.add("receiveOrderInfo", rec);

        JsonArray backs = new JsonArray();
        c.store.where("hlBacks", "tjId", tjId).forEach(b -> backs.add(Store.copy(b)));
        d.add("backOrderInfo", backs);

        List<JsonObject> records = c.store.where("hlRecords", "tjId", tjId);
        JsonArray list = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            list.add(Store.copy(records.get(i)));
        }
        d.add("recordList", list);

        JsonArray gd = new JsonArray();
        c.store.where("hlGdOrders", "hlOrderId", tjId).forEach(g -> gd.add(Store.copy(g)));
        d.add("hlGdOrderList", gd);

        JsonObject r = ok();
        r.add("orderDetail", d);
        return r;
    }

    /**
     * addHlRecord: keeps the record and moves the order by rcType: 30 refused and 31 refunded
     * (back to 待派单, with the reason), 32 dispatched to receive/ext (待接收), 34 passed on to
     * receive, 33 received (已接收; refused with rcfailflg "1" while a consumables order is unpaid),
     * 35 service started (服务中), 36 consent signed, 37/38 field evaluation, 39 completion saved,
     * 40 completed (已完成; needs the patient's signature userConfUrl).
     */
    private JsonObject addHlRecord(Call call) {
        Call c = flat(call);
        JsonObject o = c.store.find("hlOrders", "tjId", c.str("tjId"));
        if (o == null) {
            return fail("订单不存在");
        }
        String tjId = Store.str(o, "tjId");
        String type = c.str("rcType");
        String user = c.str("rcUser");
        String state = Store.str(o, "state");
        JsonObject r = ok();
        r.addProperty("rcfailflg", "0");
        r.addProperty("staffName", "");
        r.addProperty("staffMobile", "");
        r.addProperty("areaCount", "0");
        switch (type) {
            case "30":
            case "31": {
                if (!c.has("description")) {
                    return fail("30".equals(type) ? "请填写拒绝原因" : "请填写退单原因");
                }
                JsonObject back = new JsonObject();
                back.addProperty("tjId", tjId);
                back.addProperty("reason", c.str("description"));
                back.addProperty("backNurseName", staffName(c.store, user));
                back.addProperty("backTime", Store.now());
                c.store.insert("hlBacks", back);
                o.addProperty("state", "9");
                break;
            }
            case "32":
            case "34": {
                if (!c.has("receive")) {
                    return fail("请选择上门医护");
                }
                JsonObject rec = new JsonObject();
                rec.addProperty("tjId", tjId);
                rec.addProperty("serviceNurseId", c.str("receive"));
                rec.addProperty("extNurseId", c.str("ext"));
                rec.addProperty("dispatcherId", user);
                rec.addProperty("receiveAssessment", c.str("description"));
                rec.addProperty("envAssessment", c.str("estimate"));
                rec.addProperty("receiveTime", Store.now());
                rec.addProperty("state", "3");
                c.store.insert("hlReceives", rec);
                o.addProperty("serviceNurseId", c.str("receive"));
                o.addProperty("state", "3");
                break;
            }
            case "33": {
                if (!"3".equals(state)) {
                    return fail("订单当前不能接收");
                }
                String dispatcher = "";
                List<JsonObject> recs = c.store.where("hlReceives", "tjId", tjId);
                if (!recs.isEmpty()) {
                    dispatcher = Store.str(recs.get(recs.size() - 1), "dispatcherId");
                }
                boolean unpaid = c.store.find("hlGdOrders",
                        g -> tjId.equals(Store.str(g, "hlOrderId")) && "0".equals(Store.str(g, "payStatus"))) != null;
                if (unpaid) {
                    JsonObject staff = c.store.find("staff", "STAFF_ID", dispatcher);
                    JsonObject u = c.store.find("users", "USER_ID", Store.str(staff, "USER_ID"));
                    r.addProperty("rcfailflg", "1");
                    r.addProperty("staffName", Store.str(staff, "STAFF_NAME"));
                    r.addProperty("staffMobile", Store.str(u, "MOBILE"));
                    return r;
                }
                o.addProperty("state", "4");
                // The picker sends minutes ("yyyy-MM-dd HH:mm"); it is kept as a date-time with seconds.
                String predict = c.str("predictTime").length() == 16 ? c.str("predictTime") + ":00" : c.str("predictTime");
                o.addProperty("predictTime", predict);
                if (!recs.isEmpty()) {
                    recs.get(recs.size() - 1).addProperty("nurseReceiveTime", Store.now());
                    recs.get(recs.size() - 1).addProperty("predictTime", predict);
                    recs.get(recs.size() - 1).addProperty("state", "4");
                }
                break;
            }
            case "35":
                if (!"4".equals(state)) {
                    return fail("订单当前不能开始服务");
                }
                o.addProperty("state", "5");
                break;
            case "36":
                if (!c.has("userSign")) {
                    return fail("请患者签名");
                }
                break;
            case "37":
            case "38":
            case "39":
                break;
            case "40":
                if (!"5".equals(state)) {
                    return fail("订单当前不能完成");
                }
                if (!c.has("userConfUrl")) {
                    return fail("请患者确认签名");
                }
                o.addProperty("state", "6");
                break;
            default:
                return fail("未知的记录类型 " + type);
        }
        // Records keep the app's field names.
        JsonObject kept = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : c.params.entrySet()) {
            if (!List.of("service", "method", "api", "token", "body", "staffId").contains(e.getKey())
                    && !e.getValue().isJsonNull()) {
                kept.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String now = Store.now();
        kept.addProperty("rcTime", now);
        kept.addProperty("rcTimeStr", now);
        kept.addProperty("operator", staffName(c.store, user));
        c.store.insert("hlRecords", kept);
        return r;
    }

    /** cancelHlOrder (作废): the order becomes 已作废 ("11"). */
    private JsonObject cancelHlOrder(Call call) {
        Call c = flat(call);
        JsonObject o = c.store.find("hlOrders", "tjId", c.str("tjId"));
        if (o == null) {
            return fail("订单不存在");
        }
        o.addProperty("state", "11");
        return ok();
    }
}
