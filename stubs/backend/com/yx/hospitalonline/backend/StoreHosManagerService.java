// Backend stand-in (the real hospital backend is not available): hosManagerService — the medicine
// and equipment store: goods by class and tab, packs and a pack's goods, a doctor's cart per
// patient, orders made from the cart, their detail and cancelling.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables: meGoods (ID, NAME, BASE_TYPE "1".."3", TYPE_ID, TYPE_NAME, PRICE, SPEC, SPEC_ID, FACTORY,
 * ORG_ID, PUBLIC_STATUS, EQUIPMENT_TYPE "3" = third class, USAGE, INTRODUCE); mePacks (ID, NAME,
 * PRICE, ORG_ID, INTRODUCE, ITEMS: JSON array of goods ids); meCart (CART_ID, STAFF_ID, PATIENT_ID,
 * GOODS_TYPE_ID "1" goods / "2" pack, ITEMS_ID, SPEC_ID, QUANITY, USAGE); meOrders (TJ_ID, STAFF_ID,
 * PATIENT_ID, PATIENT_NAME, PATIENT_USER_ID, REMARK, DOC_DIAGNOSE, AMOUNT, BIS_STATUS, CREATE_TIME,
 * ITEMS: JSON array of detail rows).
 */
public final class StoreHosManagerService extends BackendService {

    public StoreHosManagerService() {
        super("hosManagerService");
        on("findConsumablesByPages", this::findConsumablesByPages);
        on("findGdPackList", this::findGdPackList);
        on("findGdPackInfo", this::findGdPackInfo);
        on("getGDCartForApp", this::getGDCartForApp);
        on("qingyangaddOrUpdateGDCartForApp", this::addOrUpdateCart);
        on("addOrUpdateGDCartForApp", this::addOrUpdateCart);
        on("clearGDCartForApp", this::clearGDCartForApp);
        on("verifyGearOrderForApp", this::verifyGearOrderForApp);
        on("qinyangCreateGearOrderForApp", this::createGearOrder);
        on("getInfoApp", this::getInfoApp);
        on("cancelOrderForApp", this::cancelOrderForApp);
        on("getListApp", this::getListApp);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    private static JsonArray json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static JsonObject goodsBean(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(g, "ID"));
        o.addProperty("name", Store.str(g, "NAME"));
        o.addProperty("baseType", Store.str(g, "BASE_TYPE"));
        o.addProperty("typeId", Store.str(g, "TYPE_ID"));
        o.addProperty("typeName", Store.str(g, "TYPE_NAME"));
        o.addProperty("price", Store.str(g, "PRICE"));
        o.addProperty("spec", Store.str(g, "SPEC"));
        o.addProperty("factory", Store.str(g, "FACTORY"));
        o.addProperty("orgId", Store.str(g, "ORG_ID"));
        o.addProperty("publicStatus", Store.str(g, "PUBLIC_STATUS"));
        o.addProperty("equipmentType", Store.str(g, "EQUIPMENT_TYPE"));
        o.addProperty("usage", Store.str(g, "USAGE"));
        o.addProperty("introduce", Store.str(g, "INTRODUCE"));
        o.addProperty("imgUrl", "");
        o.add("gdItemList", new JsonArray());
        JsonArray specs = new JsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("id", Store.str(g, "SPEC_ID"));
        s.addProperty("gbBaseId", Store.str(g, "ID"));
        s.addProperty("spec", Store.str(g, "SPEC"));
        s.addProperty("price", Store.str(g, "PRICE"));
        s.addProperty("delFlg", "0");
        specs.add(s);
        o.add("specs", specs);
        return o;
    }

    /** Published goods of the org, by tab (baseType), class (typeId) and a name part (name). */
    private JsonObject findConsumablesByPages(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : c.store.table("meGoods")) {
            if (c.has("orgId") && !c.str("orgId").equals(Store.str(g, "ORG_ID"))) continue;
            if (c.has("publicStatus") && !c.str("publicStatus").equals(Store.str(g, "PUBLIC_STATUS"))) continue;
            if (c.has("baseType") && !c.str("baseType").equals(Store.str(g, "BASE_TYPE"))) continue;
            if (c.has("typeId") && !c.str("typeId").equals(Store.str(g, "TYPE_ID"))) continue;
            if (c.has("notThreeClass") && "3".equals(Store.str(g, "EQUIPMENT_TYPE"))) continue;
            if (c.has("name") && !Store.str(g, "NAME").contains(c.str("name"))) continue;
            rows.add(goodsBean(g));
        }
        JsonObject r = ok();
        r.add("rows", array(FollowupPlanService.pageOf(rows, c)));
        r.addProperty("total", rows.size());
        return r;
    }

    private JsonObject packBean(Call c, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(p, "ID"));
        o.addProperty("name", Store.str(p, "NAME"));
        o.addProperty("price", Store.str(p, "PRICE"));
        o.addProperty("orgId", Store.str(p, "ORG_ID"));
        o.addProperty("baseType", "4");
        o.add("specs", new JsonArray());
        JsonArray items = new JsonArray();
        for (JsonElement id : json(Store.str(p, "ITEMS"))) {
            JsonObject g = c.store.find("meGoods", "ID", id.getAsString());
            if (g == null) continue;
            JsonObject i = new JsonObject();
            i.addProperty("gdBaseId", Store.str(g, "ID"));
            i.addProperty("gdPackId", Store.str(p, "ID"));
            i.addProperty("gdSpecId", Store.str(g, "SPEC_ID"));
            i.addProperty("name", Store.str(g, "NAME"));
            i.addProperty("spec", Store.str(g, "SPEC"));
            i.addProperty("price", Store.str(g, "PRICE"));
            i.addProperty("usage", Store.str(g, "USAGE"));
            i.addProperty("equipmentType", Store.str(g, "EQUIPMENT_TYPE"));
            items.add(i);
        }
        o.add("gdItemList", items);
        return o;
    }

    /** Packs of the org, by a title part (titleName). */
    private JsonObject findGdPackList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.store.table("mePacks")) {
            if (c.has("orgId") && !c.str("orgId").equals(Store.str(p, "ORG_ID"))) continue;
            if (c.has("titleName") && !Store.str(p, "NAME").contains(c.str("titleName"))) continue;
            rows.add(packBean(c, p));
        }
        JsonObject r = ok();
        r.add("rows", array(FollowupPlanService.pageOf(rows, c)));
        return r;
    }

    /** One pack (packId): the pack (gdPack) and its goods (gdItemList). */
    private JsonObject findGdPackInfo(Call c) {
        JsonObject p = c.store.find("mePacks", "ID", c.str("packId"));
        if (p == null) return fail("套餐包不存在");
        JsonObject pack = new JsonObject();
        pack.addProperty("id", Store.str(p, "ID"));
        pack.addProperty("name", Store.str(p, "NAME"));
        pack.addProperty("price", Store.str(p, "PRICE"));
        pack.addProperty("orgId", Store.str(p, "ORG_ID"));
        pack.addProperty("introduce", Store.str(p, "INTRODUCE"));
        pack.addProperty("publicStatus", "1");
        JsonArray items = new JsonArray();
        for (JsonElement e : packBean(c, p).getAsJsonArray("gdItemList")) {
            JsonObject i = e.getAsJsonObject();
            i.addProperty("quantity", "1");
            i.addProperty("subtotal", Store.str(i, "price"));
            items.add(i);
        }
        JsonObject r = ok();
        r.add("gdPack", pack);
        r.add("gdItemList", items);
        return r;
    }

    private List<JsonObject> cart(Call c) {
        String staff = c.str("staffId");
        String patient = c.str("patientId");
        return c.store.filter("meCart", row -> staff.equals(Store.str(row, "STAFF_ID"))
                && patient.equals(Store.str(row, "PATIENT_ID")));
    }

    /** The cart lines of the staff member for the patient, with the amount and count. */
    private JsonObject getGDCartForApp(Call c) {
        JsonArray rows = new JsonArray();
        double amount = 0;
        int total = 0;
        for (JsonObject line : cart(c)) {
            boolean goods = "1".equals(Store.str(line, "GOODS_TYPE_ID"));
            JsonObject item = c.store.find(goods ? "meGoods" : "mePacks", "ID", Store.str(line, "ITEMS_ID"));
            if (item == null) continue;
            int q = (int) num(Store.str(line, "QUANITY"));
            double price = num(Store.str(item, "PRICE"));
            JsonObject o = new JsonObject();
            o.addProperty("gdCartId", Store.str(line, "CART_ID"));
            o.addProperty("id", Store.str(line, "CART_ID"));
            o.addProperty("goodsTypeId", Store.str(line, "GOODS_TYPE_ID"));
            o.addProperty("itemsId", Store.str(line, "ITEMS_ID"));
            o.addProperty("itemsName", Store.str(item, "NAME"));
            o.addProperty(goods ? "spec" : "packName", goods ? Store.str(item, "SPEC") : Store.str(item, "NAME"));
            if (!goods) o.addProperty("packId", Store.str(item, "ID"));
            o.addProperty("specId", Store.str(line, "SPEC_ID"));
            o.addProperty("equipmentType", Store.str(item, "EQUIPMENT_TYPE"));
            o.addProperty("price", Store.str(item, "PRICE"));
            o.addProperty("quanity", String.valueOf(q));
            o.addProperty("usage", Store.str(line, "USAGE"));
            o.addProperty("subtotal", money(price * q));
            o.addProperty("specDelFlg", "0");
            o.addProperty("baseDelFlg", "0");
            rows.add(o);
            amount += price * q;
            total += q;
        }
        JsonObject r = ok();
        r.add("rows", rows);
        r.addProperty("amount", money(amount));
        r.addProperty("total", String.valueOf(total));
        return r;
    }

    /**
     * function "add" adds the counts of gearIds (goods, or a pack's goods) and packIds to the cart;
     * "edit" sets them, a count of 0 removing the line.
     */
    private JsonObject addOrUpdateCart(Call c) {
        if (!c.has("patientId") || "null".equals(c.str("patientId"))) return fail("请选择患者");
        boolean add = !"edit".equals(c.str("function"));
        List<String[]> lines = new ArrayList<>();
        for (JsonElement e : json(c.str("gearIds"))) {
            JsonObject g = e.getAsJsonObject();
            lines.add(new String[]{"1", Store.str(g, "gearId"), Store.str(g, "specId"), Store.str(g, "count"), Store.str(g, "usage")});
        }
        for (JsonElement e : json(c.str("packIds"))) {
            JsonObject g = e.getAsJsonObject();
            lines.add(new String[]{"2", Store.str(g, "packId"), "", Store.str(g, "count"), ""});
        }
        if (lines.isEmpty()) return fail("请选择商品");
        for (String[] l : lines) {
            JsonObject existing = null;
            for (JsonObject row : cart(c)) {
                if (l[0].equals(Store.str(row, "GOODS_TYPE_ID")) && l[1].equals(Store.str(row, "ITEMS_ID"))) existing = row;
            }
            int count = (int) num(l[3]);
            if (existing == null) {
                if (count <= 0) continue;
                JsonObject row = new JsonObject();
                row.addProperty("CART_ID", c.store.nextId("meCart", "CART_ID"));
                row.addProperty("STAFF_ID", c.str("staffId"));
                row.addProperty("PATIENT_ID", c.str("patientId"));
                row.addProperty("GOODS_TYPE_ID", l[0]);
                row.addProperty("ITEMS_ID", l[1]);
                row.addProperty("SPEC_ID", l[2]);
                row.addProperty("QUANITY", String.valueOf(count));
                row.addProperty("USAGE", l[4]);
                c.store.insert("meCart", row);
            } else {
                int q = add ? (int) num(Store.str(existing, "QUANITY")) + count : count;
                String id = Store.str(existing, "CART_ID");
                if (q <= 0) {
                    c.store.remove("meCart", row -> id.equals(Store.str(row, "CART_ID")));
                } else {
                    JsonObject ch = new JsonObject();
                    ch.addProperty("QUANITY", String.valueOf(q));
                    if (!l[4].isEmpty()) ch.addProperty("USAGE", l[4]);
                    c.store.update("meCart", "CART_ID", id, ch);
                }
            }
        }
        JsonObject r = ok();
        r.add("rows", new JsonArray());
        return r;
    }

    private JsonObject clearGDCartForApp(Call c) {
        String staff = c.str("staffId");
        String patient = c.str("patientId");
        c.store.remove("meCart", row -> staff.equals(Store.str(row, "STAFF_ID")) && patient.equals(Store.str(row, "PATIENT_ID")));
        return ok();
    }

    /** needToBeSigned when any of the goods (or goods of the packs) is third class. */
    private JsonObject verifyGearOrderForApp(Call c) {
        boolean sign = false;
        for (JsonElement e : json(c.str("gearIds"))) {
            JsonObject g = c.store.find("meGoods", "ID", Store.str(e.getAsJsonObject(), "gearId"));
            if (g != null && "3".equals(Store.str(g, "EQUIPMENT_TYPE"))) sign = true;
        }
        for (JsonElement e : json(c.str("packIds"))) {
            JsonObject p = c.store.find("mePacks", "ID", Store.str(e.getAsJsonObject(), "packId"));
            for (JsonElement id : p == null ? new JsonArray() : json(Store.str(p, "ITEMS"))) {
                JsonObject g = c.store.find("meGoods", "ID", id.getAsString());
                if (g != null && "3".equals(Store.str(g, "EQUIPMENT_TYPE"))) sign = true;
            }
        }
        JsonObject r = ok();
        r.addProperty("needToBeSigned", sign);
        return r;
    }

    /** The count in the cart line of that type (GOODS_TYPE_ID) and item, else the count sent. */
    private String cartCount(Call c, String type, String itemId, String sent) {
        String count = sent;
        for (JsonObject line : cart(c)) {
            if (type.equals(Store.str(line, "GOODS_TYPE_ID")) && itemId.equals(Store.str(line, "ITEMS_ID"))) count = Store.str(line, "QUANITY");
        }
        return count;
    }

    /** An order of the goods (gearIds) and packs (packIds) sent, with the counts in the cart; the cart is left as is. */
    private JsonObject createGearOrder(Call c) {
        if (!c.has("patientId") || "null".equals(c.str("patientId"))) return fail("请选择患者");
        JsonArray details = new JsonArray();
        double amount = 0;
        for (JsonElement e : json(c.str("gearIds"))) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = c.store.find("meGoods", "ID", Store.str(l, "gearId"));
            if (g == null) continue;
            String count = cartCount(c, "1", Store.str(g, "ID"), Store.str(l, "count"));
            JsonObject d = goodsBean(g);
            d.remove("specs");
            d.remove("gdItemList");
            d.addProperty("gdBaseId", Store.str(g, "ID"));
            d.addProperty("gdSpecId", Store.str(g, "SPEC_ID"));
            d.addProperty("num", count);
            d.addProperty("quanity", count);
            d.addProperty("quantity", count);
            d.addProperty("subtotal", money(num(Store.str(g, "PRICE")) * num(count)));
            d.addProperty("usage", Store.str(l, "usage"));
            details.add(d);
            amount += num(Store.str(g, "PRICE")) * num(count);
        }
        for (JsonElement e : json(c.str("packIds"))) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = c.store.find("mePacks", "ID", Store.str(l, "packId"));
            if (p == null) continue;
            String count = cartCount(c, "2", Store.str(p, "ID"), Store.str(l, "count"));
            JsonObject d = new JsonObject();
            d.addProperty("id", Store.str(p, "ID"));
            d.addProperty("gdPackId", Store.str(p, "ID"));
            d.addProperty("name", Store.str(p, "NAME"));
            d.addProperty("price", Store.str(p, "PRICE"));
            d.addProperty("num", count);
            d.addProperty("quantity", count);
            details.add(d);
            amount += num(Store.str(p, "PRICE")) * num(count);
        }
        if (details.size() == 0) return fail("请添加商品");
        JsonObject o = new JsonObject();
        String id = c.store.nextId("meOrders", "TJ_ID");
        o.addProperty("TJ_ID", id);
        o.addProperty("STAFF_ID", c.str("staffId"));
        o.addProperty("ORG_ID", c.str("orgId"));
        o.addProperty("PATIENT_ID", c.str("patientId"));
        o.addProperty("PATIENT_USER_ID", c.str("patientUserId"));
        o.addProperty("PATIENT_NAME", c.str("patientName"));
        o.addProperty("PATIENT_SEX", c.str("patientSex"));
        o.addProperty("PATIENT_AGE", c.str("patientAge"));
        o.addProperty("REMARK", c.str("remark"));
        o.addProperty("DOC_DIAGNOSE", c.str("docDiagnose"));
        o.addProperty("AMOUNT", money(amount));
        o.addProperty("BIS_STATUS", "A");
        o.addProperty("CREATE_TIME", Store.now());
        o.addProperty("ITEMS", details.toString());
        c.store.insert("meOrders", o);
        JsonObject r = ok();
        r.addProperty("tjId", id);
        r.addProperty("gdOrderId", id);
        r.addProperty("amount", money(amount));
        r.addProperty("price", money(amount));
        r.addProperty("createTime", Store.str(o, "CREATE_TIME"));
        return r;
    }

    private static String statusName(String s) {
        switch (s) {
            case "A": return "待购买";
            case "K": return "已作废";
            case "I": return "已关闭";
            case "J": return "已过期";
            default: return "已购买";
        }
    }

    /** The staff member's orders, newest first, by status (bisStatus, comma-joined), patient name part (custName) and date range. */
    private JsonObject getListApp(Call c) {
        List<String> st = java.util.Arrays.asList(c.str("bisStatus").split(","));
        List<JsonObject> mine = c.store.filter("meOrders", o -> c.str("staffId").equals(Store.str(o, "STAFF_ID"))
                && (!c.has("bisStatus") || st.contains(Store.str(o, "BIS_STATUS")))
                && (!c.has("custName") || Store.str(o, "PATIENT_NAME").contains(c.str("custName")))
                && (!c.has("startCreateTime") || Store.str(o, "CREATE_TIME").compareTo(c.str("startCreateTime")) >= 0)
                && (!c.has("endCreateTime") || Store.str(o, "CREATE_TIME").substring(0, 10).compareTo(c.str("endCreateTime")) <= 0));
        mine.sort(Store.byColumn("TJ_ID").reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : FollowupPlanService.pageOf(mine, c)) {
            JsonObject d = new JsonObject();
            d.addProperty("tjId", Store.str(o, "TJ_ID"));
            d.addProperty("patientName", Store.str(o, "PATIENT_NAME"));
            d.addProperty("patientAge", Store.str(o, "PATIENT_AGE"));
            d.addProperty("patientSex", Store.str(o, "PATIENT_SEX"));
            d.addProperty("orgId", Store.str(o, "ORG_ID"));
            d.addProperty("realPrice", Store.str(o, "AMOUNT"));
            d.addProperty("docDiagnose", Store.str(o, "DOC_DIAGNOSE"));
            d.addProperty("createTime", Store.str(o, "CREATE_TIME"));
            d.addProperty("bisStatusId", Store.str(o, "BIS_STATUS"));
            d.addProperty("bisStatusName", statusName(Store.str(o, "BIS_STATUS")));
            JsonObject row = new JsonObject();
            row.add("data", d);
            row.add("detailList", json(Store.str(o, "ITEMS")));
            rows.add(row);
        }
        JsonObject r = ok();
        r.add("rows", array(rows));
        r.addProperty("total", mine.size());
        return r;
    }

    private JsonObject getInfoApp(Call c) {
        JsonObject o = c.store.find("meOrders", "TJ_ID", c.str("tjId"));
        if (o == null) return fail("订单不存在");
        JsonObject staff = c.store.find("staff", "STAFF_ID", Store.str(o, "STAFF_ID"));
        JsonObject dep = c.store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        JsonObject org = c.store.find("orgs", "ORG_ID", Store.str(o, "ORG_ID"));
        JsonObject d = new JsonObject();
        d.addProperty("orgId", Store.str(o, "ORG_ID"));
        d.addProperty("orgName", Store.str(org, "ORG_NAME"));
        d.addProperty("depName", Store.str(dep, "DEP_NAME"));
        d.addProperty("patientSex", Store.str(o, "PATIENT_SEX"));
        d.addProperty("patientAge", Store.str(o, "PATIENT_AGE"));
        d.addProperty("realPrice", Store.str(o, "AMOUNT"));
        d.addProperty("id", Store.str(o, "TJ_ID"));
        d.addProperty("tjId", Store.str(o, "TJ_ID"));
        d.addProperty("patientName", Store.str(o, "PATIENT_NAME"));
        d.addProperty("remark", Store.str(o, "REMARK"));
        d.addProperty("docDiagnose", Store.str(o, "DOC_DIAGNOSE"));
        d.addProperty("spPrice", Store.str(o, "AMOUNT"));
        d.addProperty("amount", Store.str(o, "AMOUNT"));
        d.addProperty("bisStatus", Store.str(o, "BIS_STATUS"));
        d.addProperty("bisStatusId", Store.str(o, "BIS_STATUS"));
        d.addProperty("bisStatusName", statusName(Store.str(o, "BIS_STATUS")));
        d.addProperty("createTime", Store.str(o, "CREATE_TIME"));
        d.addProperty("staffName", Store.str(staff, "STAFF_NAME"));
        JsonObject r = ok();
        r.add("data", d);
        r.add("detailList", json(Store.str(o, "ITEMS")));
        return r;
    }

    private JsonObject cancelOrderForApp(Call c) {
        JsonObject o = c.store.find("meOrders", "TJ_ID", c.str("tjId"));
        if (o == null) return fail("订单不存在");
        JsonObject ch = new JsonObject();
        ch.addProperty("BIS_STATUS", "K");
        c.store.update("meOrders", "TJ_ID", c.str("tjId"), ch);
        return ok();
    }
}
