// Backend stand-in (the real hospital backend is not available): productService — a doctor's own
// service packs (套餐 STAFF_SER_TC) and service items (自定义服务 STAFF_SER_DIY), the packs patients
// bought (their orders), and the patients' applications to use a pack's service.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables: staffProducts (MC_PRODUCT_ID, PRODUCT_CODE STAFF_SER_TC pack / STAFF_SER_DIY item,
 * PRODUCT_NAME, DESCRIPTION, PRICE_AMOUNT, END_DAYS, SPEC, STATUS C on / R off, STAFF_ID, ORG_ID,
 * DEP_ID, OP_TIME; a pack also CHILDREN: JSON array of {mcProductId, productCount}); packOrders
 * (TJ_ID, STAFF_ID, MC_PRODUCT_ID, ORDER_NAME, TJ_STATUS 4 running / 5 closed / 10 done, PAY_PRICE,
 * USER_NAME, USER_SEX, USER_AGE, CALL_PHONE, CREATE_TIME, TRANS_DATE; ITEMS: JSON array of
 * {mcProductId, productName, initNum, serNum}); packConsumes (OID, TJ_ID, STAFF_ID, CHILD_PRODUCT_ID,
 * CPNAME, PPNAME, USER_NAME, REMARK, CREATE_TIME, STATUS W waiting / 1 confirmed / 2 refused,
 * BACK_REASON, RANDOM_NUM).
 *
 * getProductsByCondition and getOrderInfo are registered by InspectionProductService (lab and
 * examination items); it hands the doctor's own products ({@link #staffProducts}) and the pack
 * orders ({@link #packOrderInfo}) here, as PatientsProductService hands the pack order list
 * ({@link #packOrders}).
 */
public final class ServicePackProductService extends BackendService {

    static final String PACK = "STAFF_SER_TC";
    static final String ITEM = "STAFF_SER_DIY";

    public ServicePackProductService() {
        super("productService");
        on("getProductDetails", this::getProductDetails);
        on("addProducts", c -> saveProducts(c, true));
        on("updateProducts", c -> saveProducts(c, false));
        on("getStaffServiceItemList", this::getStaffServiceItemList);
        on("addServiceItem", this::addServiceItem);
        on("getUserConsumeByCondition", this::getUserConsumeByCondition);
        on("verificationProductSer", this::verificationProductSer);
        on("cancelProductSer", this::cancelProductSer);
    }

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** The staff member's packs (all of them with showAll, else the opened ones): resultMapList. */
    static JsonObject staffProducts(Call c) {
        List<JsonObject> rows = c.store.filter("staffProducts", p -> PACK.equals(Store.str(p, "PRODUCT_CODE"))
                && c.str("staffId").equals(Store.str(p, "STAFF_ID"))
                && ("true".equals(c.str("showAll")) || "C".equals(Store.str(p, "STATUS"))));
        rows.sort(Store.byColumn("MC_PRODUCT_ID").reversed());
        JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("staffId"));
        JsonObject dep = c.store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        JsonObject org = c.store.find("orgs", "ORG_ID", Store.str(staff, "ORG_ID"));
        List<JsonObject> out = new ArrayList<>();
        int rn = Math.max(0, c.intParam("MIN_ROWS", 0)) + 1;
        for (JsonObject p : page(rows, c)) {
            JsonObject o = new JsonObject();
            o.addProperty("MC_PRODUCT_ID", Store.str(p, "MC_PRODUCT_ID"));
            o.addProperty("PRODUCT_CODE", PACK);
            o.addProperty("PRODUCT_NAME", Store.str(p, "PRODUCT_NAME"));
            o.addProperty("DESCRIPTION", Store.str(p, "DESCRIPTION"));
            o.addProperty("PRICE_AMOUNT", Store.str(p, "PRICE_AMOUNT"));
            o.addProperty("PRICE_REAL", Store.str(p, "PRICE_AMOUNT"));
            o.addProperty("STATUS", Store.str(p, "STATUS"));
            o.addProperty("SPEC", Store.str(p, "SPEC"));
            o.addProperty("MULTI_FLAG", "1");
            o.addProperty("STAFF_NAME", Store.str(staff, "STAFF_NAME"));
            o.addProperty("DEP_NAME", Store.str(dep, "DEP_NAME"));
            o.addProperty("ORG_ID", Store.str(p, "ORG_ID"));
            o.addProperty("ORG_NAME", Store.str(org, "ORG_NAME"));
            o.addProperty("RN", String.valueOf(rn++));
            out.add(o);
        }
        JsonObject r = ok();
        r.addProperty("resultCount", rows.size());
        r.add("resultMapList", array(out));
        return r;
    }

    /** One pack with its service items (children). */
    private JsonObject getProductDetails(Call c) {
        JsonObject p = c.store.find("staffProducts", "MC_PRODUCT_ID", c.str("productId"));
        if (p == null) return fail("服务包不存在");
        JsonObject r = ok();
        r.addProperty("mcProductId", Store.str(p, "MC_PRODUCT_ID"));
        r.addProperty("productCode", Store.str(p, "PRODUCT_CODE"));
        r.addProperty("productName", Store.str(p, "PRODUCT_NAME"));
        r.addProperty("description", Store.str(p, "DESCRIPTION"));
        r.addProperty("priceAmount", Store.str(p, "PRICE_AMOUNT"));
        r.addProperty("endDays", Store.str(p, "END_DAYS"));
        r.addProperty("spec", Store.str(p, "SPEC"));
        r.addProperty("status", Store.str(p, "STATUS"));
        r.addProperty("staffId", Store.str(p, "STAFF_ID"));
        JsonArray children = new JsonArray();
        for (JsonElement e : jsonArray(Store.str(p, "CHILDREN"))) {
            JsonObject link = e.getAsJsonObject();
            JsonObject item = c.store.find("staffProducts", "MC_PRODUCT_ID", Store.str(link, "mcProductId"));
            if (item == null) continue;
            JsonObject ch = new JsonObject();
            ch.addProperty("mcProductId", Store.str(item, "MC_PRODUCT_ID"));
            ch.addProperty("productCode", Store.str(item, "PRODUCT_CODE"));
            ch.addProperty("productName", Store.str(item, "PRODUCT_NAME"));
            ch.addProperty("description", Store.str(item, "DESCRIPTION"));
            ch.addProperty("status", Store.str(item, "STATUS"));
            ch.addProperty("productCount", Store.str(link, "productCount"));
            children.add(ch);
        }
        r.add("children", children);
        return r;
    }

    /**
     * json is an array of ServicePackItemBean. A STAFF_SER_TC entry is the pack itself: added (its
     * new id answered in data) or, with its mcProductId, updated. Entries posted with a parentId
     * are the pack's service items: they become the pack's children (replacing the earlier ones).
     */
    private JsonObject saveProducts(Call c, boolean add) {
        JsonArray beans = jsonArray(c.str("json"));
        if (beans.size() == 0) return fail("请填写服务包");
        JsonArray ids = new JsonArray();
        if (c.has("parentId")) {
            JsonObject pack = c.store.find("staffProducts", "MC_PRODUCT_ID", c.str("parentId"));
            if (pack == null) return fail("服务包不存在");
            JsonArray children = new JsonArray();
            for (JsonElement e : beans) {
                JsonObject b = e.getAsJsonObject();
                String id = Store.str(b, "mcProductId");
                if (c.store.find("staffProducts", "MC_PRODUCT_ID", id) == null) continue;
                JsonObject link = new JsonObject();
                link.addProperty("mcProductId", id);
                link.addProperty("productCount", Store.str(b, "productCount"));
                children.add(link);
                ids.add(id);
            }
            JsonObject ch = new JsonObject();
            ch.addProperty("CHILDREN", children.toString());
            c.store.update("staffProducts", "MC_PRODUCT_ID", c.str("parentId"), ch);
        } else {
            for (JsonElement e : beans) {
                JsonObject b = e.getAsJsonObject();
                if (Store.str(b, "productName").trim().isEmpty()) return fail("请填写服务包名称");
                JsonObject row = new JsonObject();
                row.addProperty("PRODUCT_CODE", Store.str(b, "productCode").isEmpty() ? PACK : Store.str(b, "productCode"));
                row.addProperty("PRODUCT_NAME", Store.str(b, "productName"));
                row.addProperty("DESCRIPTION", Store.str(b, "description"));
                row.addProperty("PRICE_AMOUNT", Store.str(b, "priceAmount"));
                row.addProperty("END_DAYS", Store.str(b, "endDays"));
                row.addProperty("SPEC", Store.str(b, "spec"));
                row.addProperty("STATUS", Store.str(b, "status"));
                row.addProperty("ORG_ID", Store.str(b, "orgId"));
                row.addProperty("DEP_ID", Store.str(b, "depId"));
                row.addProperty("OP_TIME", Store.now());
                String id = Store.str(b, "mcProductId");
                if (!add && c.store.find("staffProducts", "MC_PRODUCT_ID", id) != null) {
                    c.store.update("staffProducts", "MC_PRODUCT_ID", id, row);
                } else {
                    id = c.store.nextId("staffProducts", "MC_PRODUCT_ID");
                    row.addProperty("MC_PRODUCT_ID", id);
                    row.addProperty("STAFF_ID", c.str("staffId"));
                    row.addProperty("CHILDREN", "[]");
                    c.store.insert("staffProducts", row);
                }
                ids.add(id);
            }
        }
        JsonObject r = ok();
        r.add("data", ids);
        return r;
    }

    /** The staff member's service items, by a name part (productName): list. */
    private JsonObject getStaffServiceItemList(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : c.store.filter("staffProducts", p -> ITEM.equals(Store.str(p, "PRODUCT_CODE"))
                && c.str("staffId").equals(Store.str(p, "STAFF_ID"))
                && (!c.has("productName") || Store.str(p, "PRODUCT_NAME").contains(c.str("productName"))))) {
            JsonObject o = new JsonObject();
            o.addProperty("mcProductId", Store.str(p, "MC_PRODUCT_ID"));
            o.addProperty("productCode", ITEM);
            o.addProperty("productName", Store.str(p, "PRODUCT_NAME"));
            o.addProperty("description", Store.str(p, "DESCRIPTION"));
            o.addProperty("status", Store.str(p, "STATUS"));
            o.addProperty("orgId", Store.str(p, "ORG_ID"));
            o.addProperty("staffId", Store.str(p, "STAFF_ID"));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("list", array(out));
        return r;
    }

    /** A new service item of the staff member (json: one ServicePackItemBean); its id in data. */
    private JsonObject addServiceItem(Call c) {
        JsonObject b;
        try {
            b = JsonParser.parseString(c.str("json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("请填写服务名称");
        }
        if (Store.str(b, "productName").trim().isEmpty()) return fail("请填写服务名称");
        JsonObject row = new JsonObject();
        String id = c.store.nextId("staffProducts", "MC_PRODUCT_ID");
        row.addProperty("MC_PRODUCT_ID", id);
        row.addProperty("PRODUCT_CODE", ITEM);
        row.addProperty("PRODUCT_NAME", Store.str(b, "productName"));
        row.addProperty("DESCRIPTION", Store.str(b, "description"));
        row.addProperty("STATUS", Store.str(b, "status").isEmpty() ? "C" : Store.str(b, "status"));
        row.addProperty("STAFF_ID", c.str("staffId"));
        row.addProperty("ORG_ID", Store.str(b, "orgId"));
        row.addProperty("DEP_ID", Store.str(b, "depId"));
        row.addProperty("OP_TIME", Store.now());
        c.store.insert("staffProducts", row);
        JsonObject r = ok();
        r.addProperty("data", id);
        return r;
    }

    private static JsonObject orderBean(JsonObject o) {
        JsonObject d = new JsonObject();
        for (String k : Arrays.asList("TJ_ID", "TJ_STATUS", "ORDER_NAME", "PAY_PRICE", "USER_NAME", "USER_SEX",
                "USER_AGE", "CALL_PHONE", "CREATE_TIME", "STAFF_ID")) {
            d.addProperty(k, Store.str(o, k));
        }
        d.addProperty("PRODUCT_NAME", Store.str(o, "ORDER_NAME"));
        return d;
    }

    /** The packs patients bought from the staff member, by statusRange (TJ_STATUS list): resultMapList. */
    static JsonObject packOrders(Call c) {
        List<String> range = c.list("statusRange");
        List<JsonObject> rows = c.store.filter("packOrders", o -> c.str("staffId").equals(Store.str(o, "STAFF_ID"))
                && (range.isEmpty() || range.contains(Store.str(o, "TJ_STATUS"))));
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(rows, c)) out.add(orderBean(o));
        JsonObject r = ok();
        r.add("resultMapList", array(out));
        return r;
    }

    /** A bought pack by tjId: its pack (productInfo), start date and items with uses left; null if none. */
    static JsonObject packOrderInfo(Call c) {
        JsonObject o = c.store.find("packOrders", "TJ_ID", c.str("tjId"));
        if (o == null) return null;
        JsonObject pack = c.store.find("staffProducts", "MC_PRODUCT_ID", Store.str(o, "MC_PRODUCT_ID"));
        JsonObject r = ok();
        r.addProperty("tjId", Store.str(o, "TJ_ID"));
        r.addProperty("status", Store.str(o, "TJ_STATUS"));
        r.addProperty("userName", Store.str(o, "USER_NAME"));
        r.addProperty("callPhone", Store.str(o, "CALL_PHONE"));
        r.addProperty("realPrice", Store.str(o, "PAY_PRICE"));
        r.addProperty("createTime", Store.str(o, "CREATE_TIME"));
        r.addProperty("transDate", Store.str(o, "TRANS_DATE"));
        r.addProperty("mcProductId", Store.str(o, "MC_PRODUCT_ID"));
        JsonObject info = new JsonObject();
        info.addProperty("mcProductId", Store.str(pack, "MC_PRODUCT_ID"));
        info.addProperty("productName", Store.str(pack, "PRODUCT_NAME"));
        info.addProperty("endDays", Store.str(pack, "END_DAYS"));
        info.addProperty("description", Store.str(pack, "DESCRIPTION"));
        r.add("productInfo", info);
        r.add("list", jsonArray(Store.str(o, "ITEMS")));
        return r;
    }

    /** The applications to use the services of one bought pack (tjId), newest first: resultMapList. */
    private JsonObject getUserConsumeByCondition(Call c) {
        List<JsonObject> rows = c.store.filter("packConsumes", o -> c.str("staffId").equals(Store.str(o, "STAFF_ID"))
                && (!c.has("tjId") || c.str("tjId").equals(Store.str(o, "TJ_ID"))));
        rows.sort(Store.byColumn("CREATE_TIME").reversed());
        List<JsonObject> out = new ArrayList<>();
        int rn = Math.max(0, c.intParam("MIN_ROWS", 0)) + 1;
        for (JsonObject o : page(rows, c)) {
            JsonObject copy = Store.copy(o);
            copy.remove("RANDOM_NUM");
            copy.addProperty("RN", String.valueOf(rn++));
            out.add(copy);
        }
        JsonObject r = ok();
        r.add("resultMapList", array(out));
        return r;
    }

    /** Confirms a waiting application with the patient's code (randomNum): one use of the item is spent. */
    private JsonObject verificationProductSer(Call c) {
        JsonObject a = c.store.find("packConsumes", "OID", c.str("oid"));
        if (a == null) return fail("申请不存在");
        if (!"W".equals(Store.str(a, "STATUS"))) return fail("该申请已处理");
        if (!Store.str(a, "RANDOM_NUM").isEmpty() && !Store.str(a, "RANDOM_NUM").equals(c.str("randomNum"))) {
            return fail("验证码错误");
        }
        JsonObject order = c.store.find("packOrders", "TJ_ID", Store.str(a, "TJ_ID"));
        if (order != null) {
            JsonArray items = jsonArray(Store.str(order, "ITEMS"));
            for (JsonElement e : items) {
                JsonObject i = e.getAsJsonObject();
                if (Store.str(i, "mcProductId").equals(Store.str(a, "CHILD_PRODUCT_ID"))) {
                    int left = 0;
                    try {
                        left = Integer.parseInt(Store.str(i, "serNum"));
                    } catch (NumberFormatException ignored) {
                        // no count kept: nothing to spend
                    }
                    if (left <= 0) return fail("该服务剩余次数不足");
                    i.addProperty("serNum", String.valueOf(left - 1));
                }
            }
            JsonObject ch = new JsonObject();
            ch.addProperty("ITEMS", items.toString());
            c.store.update("packOrders", "TJ_ID", Store.str(order, "TJ_ID"), ch);
        }
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "1");
        ch.addProperty("OP_TIME", Store.now());
        c.store.update("packConsumes", "OID", c.str("oid"), ch);
        return ok();
    }

    /** Refuses a waiting application, with the reason (backReason). */
    private JsonObject cancelProductSer(Call c) {
        JsonObject a = c.store.find("packConsumes", "OID", c.str("oid"));
        if (a == null) return fail("申请不存在");
        if (!"W".equals(Store.str(a, "STATUS"))) return fail("该申请已处理");
        JsonObject ch = new JsonObject();
        ch.addProperty("STATUS", "2");
        ch.addProperty("BACK_REASON", c.str("backReason"));
        ch.addProperty("OP_TIME", Store.now());
        c.store.update("packConsumes", "OID", c.str("oid"), ch);
        return ok();
    }
}
