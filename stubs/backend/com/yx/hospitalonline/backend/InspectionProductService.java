// Backend stand-in (the real hospital backend is not available): productService — the doctor's
// examination (检查, INS_JC_) and lab test (检验, INS_JY_) applications: the item categories and
// items a doctor picks from, placing an application, its detail, and voiding it.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables: inspectionTypes (productTypeId, code, name, orgId, typeStatus, typeSort),
 * inspectionProducts (MC_PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CATEGORY_TYPE_CODE, SPECIMEN,
 * PRICE_REAL, DEP_NAME, ORG_ID); an application is a row of productOrders (see
 * PatientsProductService, which lists them) whose list holds the chosen items.
 */
public final class InspectionProductService extends BackendService {

    public InspectionProductService() {
        super("productService");
        on("findProductTypesByCategory", this::findProductTypesByCategory);
        on("getProductsByCondition", this::getProductsByCondition);
        on("orderMutli", this::orderMutli);
        on("getOrderInfo", this::getOrderInfo);
        on("updateStatusToInvalid", this::updateStatusToInvalid);
    }

    /** The organisation's categories whose code starts with startWith (and of typeStatus): list. */
    private JsonObject findProductTypesByCategory(Call c) {
        List<JsonObject> rows = c.store.filter("inspectionTypes", t ->
                (!c.has("orgId") || c.str("orgId").equals(Store.str(t, "orgId")))
                        && (!c.has("typeStatus") || c.str("typeStatus").equals(Store.str(t, "typeStatus")))
                        && (!c.has("startWith") || Store.str(t, "code").startsWith(c.str("startWith"))));
        rows.sort(Store.byColumn("typeSort"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : rows) {
            out.add(Store.copy(t));
        }
        JsonObject r = ok();
        r.add("list", array(out));
        return r;
    }

    /** The organisation's items of one category: resultMapList. */
    private JsonObject getProductsByCondition(Call c) {
        if (!c.has("categoryTypeCode")) {
            return ServicePackProductService.staffProducts(c); // a doctor's own service packs
        }
        List<JsonObject> rows = c.store.filter("inspectionProducts", p ->
                (!c.has("orgId") || c.str("orgId").equals(Store.str(p, "ORG_ID")))
                        && c.str("categoryTypeCode").equals(Store.str(p, "CATEGORY_TYPE_CODE")));
        List<JsonObject> out = new ArrayList<>();
        int rn = 1;
        for (JsonObject p : rows) {
            JsonObject copy = Store.copy(p);
            copy.addProperty("RN", String.valueOf(rn++));
            out.add(copy);
        }
        JsonObject r = ok();
        r.add("resultMapList", array(out));
        return r;
    }

    /**
     * Places one application for the patient: items is a JSON array of {id, remark:{entrust,
     * specimen}}, remark a JSON object whose product_code (INS_JC_ / INS_JY_) says examination or
     * lab test. Answers the new orderId.
     */
    private JsonObject orderMutli(Call c) {
        JsonArray items = json(c.raw("items")).isJsonArray() ? json(c.raw("items")).getAsJsonArray() : new JsonArray();
        if (items.size() == 0) {
            return fail("请选择检查检验项目");
        }
        JsonElement remark = json(c.raw("remark"));
        String family = remark.isJsonObject() ? Store.str(remark.getAsJsonObject(), "product_code") : "";
        JsonArray list = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = c.store.find("inspectionProducts", "MC_PRODUCT_ID", Store.str(item, "id"));
            if (p == null) {
                return fail("项目不存在");
            }
            JsonObject type = c.store.find("inspectionTypes", "code", Store.str(p, "CATEGORY_TYPE_CODE"));
            JsonObject line = new JsonObject();
            line.addProperty("mcProductId", Store.str(p, "MC_PRODUCT_ID"));
            line.addProperty("productCode", Store.str(p, "PRODUCT_CODE"));
            line.addProperty("productName", Store.str(p, "PRODUCT_NAME"));
            line.addProperty("specimen", Store.str(p, "SPECIMEN"));
            line.addProperty("price", Store.str(p, "PRICE_REAL"));
            line.addProperty("mdep", Store.str(p, "DEP_NAME"));
            line.addProperty("typeCode", Store.str(p, "CATEGORY_TYPE_CODE"));
            line.addProperty("typeName", Store.str(type, "name"));
            JsonElement itemRemark = item.get("remark");
            line.addProperty("remark", itemRemark == null || itemRemark.isJsonNull() ? "" : itemRemark.toString());
            list.add(line);
            try {
                total = total.add(new BigDecimal(Store.str(p, "PRICE_REAL")));
            } catch (NumberFormatException ignored) {
                // an item without a price adds nothing
            }
        }
        String now = Store.now();
        JsonObject order = new JsonObject();
        order.addProperty("TJ_ID", c.store.nextId("productOrders", "TJ_ID"));
        order.addProperty("STAFF_ID", c.str("staffId"));
        order.addProperty("DOC_USER_ID", c.str("opUserId"));
        order.addProperty("EXTERNAL_SRC_ID", c.str("externalSrcId"));
        order.addProperty("CHILD_CODE", family.startsWith("INS_JC") ? "ORG_JC" : "ORG_JY");
        order.addProperty("IS_USED", "B");
        order.addProperty("TJ_STATUS", "2");
        order.addProperty("STATUS_STR", "待检");
        order.addProperty("USER_NAME", c.str("userName"));
        order.addProperty("USER_ID_CARD", c.str("idCard"));
        order.addProperty("OP_USER_ID", c.str("userId"));
        order.addProperty("CALL_PHONE", c.str("callPhone"));
        order.addProperty("DOC_DIAGNOSE", c.str("docDiagnose"));
        order.addProperty("ORG_ID", c.str("orgId"));
        order.addProperty("ORG_NAME", c.str("orgName"));
        order.addProperty("PAY_WAY_CODE", c.str("payWayCode"));
        order.addProperty("ORDER_PRICE", total.toPlainString());
        order.addProperty("PAY_PRICE", total.toPlainString());
        order.addProperty("REMARK", remark.isJsonNull() ? "" : remark.toString());
        order.addProperty("ORDER_TIME", now);
        order.addProperty("CREATE_TIME", now);
        order.add("list", list);
        c.store.insert("productOrders", order);
        JsonObject r = ok();
        r.addProperty("orderId", Store.str(order, "TJ_ID"));
        return r;
    }

    /** One application by tjId, with its items and the issuing doctor's name and department. */
    private JsonObject getOrderInfo(Call c) {
        JsonObject pack = ServicePackProductService.packOrderInfo(c); // a bought service pack
        if (pack != null) {
            return pack;
        }
        JsonObject o = c.store.find("productOrders", "TJ_ID", c.str("tjId"));
        if (o == null) {
            return fail("申请单不存在");
        }
        JsonObject staff = c.store.find("staff", "STAFF_ID", Store.str(o, "STAFF_ID"));
        JsonObject dep = c.store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        JsonObject r = ok();
        r.addProperty("tjId", Store.str(o, "TJ_ID"));
        r.addProperty("orgId", Store.str(o, "ORG_ID"));
        r.addProperty("orgName", Store.str(o, "ORG_NAME"));
        r.addProperty("userName", Store.str(o, "USER_NAME"));
        r.addProperty("userIdCard", Store.str(o, "USER_ID_CARD"));
        r.addProperty("userId", Store.str(o, "OP_USER_ID"));
        r.addProperty("callPhone", Store.str(o, "CALL_PHONE"));
        r.addProperty("externalSrcId", Store.str(o, "EXTERNAL_SRC_ID"));
        r.addProperty("docDiagnose", Store.str(o, "DOC_DIAGNOSE"));
        r.addProperty("isUsed", Store.str(o, "IS_USED"));
        r.addProperty("status", Store.str(o, "TJ_STATUS"));
        r.addProperty("orderTime", Store.str(o, "ORDER_TIME"));
        r.addProperty("createTime", Store.str(o, "CREATE_TIME"));
        r.addProperty("price", Store.str(o, "ORDER_PRICE"));
        r.addProperty("realPrice", Store.str(o, "PAY_PRICE"));
        r.addProperty("remark", Store.str(o, "REMARK"));
        r.addProperty("dzStaffId", Store.str(o, "STAFF_ID"));
        r.addProperty("dzStaffName", Store.str(staff, "STAFF_NAME"));
        r.addProperty("dzDepId", Store.str(staff, "DEP_ID"));
        r.addProperty("dzDepName", Store.str(dep, "DEP_NAME"));
        JsonElement list = o.get("list");
        r.add("list", list == null ? new JsonArray() : list.deepCopy());
        return r;
    }

    /** Voids a waiting application (IS_USED B -> A). */
    private JsonObject updateStatusToInvalid(Call c) {
        JsonObject o = c.store.find("productOrders", "TJ_ID", c.str("tjId"));
        if (o == null) {
            return fail("申请单不存在");
        }
        if ("C".equals(Store.str(o, "IS_USED"))) {
            return fail("申请单已确认，无法作废");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("IS_USED", "A");
        changes.addProperty("STATUS_STR", "已作废");
        c.store.update("productOrders", "TJ_ID", Store.str(o, "TJ_ID"), changes);
        return ok();
    }

    /** A parameter that carries JSON as text (or as JSON already). */
    private static JsonElement json(JsonElement raw) {
        if (raw == null || raw.isJsonNull()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (raw.isJsonPrimitive()) {
            String text = raw.getAsString().trim();
            if (text.isEmpty() || "null".equals(text)) {
                return com.google.gson.JsonNull.INSTANCE;
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return com.google.gson.JsonNull.INSTANCE;
            }
        }
        return raw;
    }
}
