// Backend stand-in (the real hospital backend is not available): nursingService as the chat's home
// care (上门护理) form uses it: the hospital's nursing products (tables hlProductTypes, hlProducts:
// the ProductBean fields), the service address of a nursing consult (the patient's address, the
// hospital's, the distance), the distance fee (table hlDisRules: orgId, perKm) and creating the
// nursing order (table hlOrders, as OrdersNursingService reads it: state 9 待派单 until dispatched;
// with the patient's medicine list, a store order (meOrders) and its row in table hlGdOrders).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public final class ChatNursingService extends BackendService {

    public ChatNursingService() {
        super("nursingService");
        on("getHLProductTypes", this::getHLProductTypes);
        on("findHlProductList", this::findHlProductList);
        on("findHlProductDetail", this::findHlProductDetail);
        on("getHlzxServAddress", this::getHlzxServAddress);
        on("calcDisPrice", this::calcDisPrice);
        on("createHlOrder", this::createHlOrder);
    }

    private JsonObject getHLProductTypes(Call c) {
        JsonObject r = ok();
        r.add("typeList", array(c.store.where("hlProductTypes", "orgId", c.str("orgId"))));
        return r;
    }

    /** The hospital's products of a status, type and name part: rows. */
    private JsonObject findHlProductList(Call c) {
        List<JsonObject> rows = c.store.filter("hlProducts", p -> c.str("orgId").equals(Store.str(p, "orgId"))
                && (!c.has("status") || c.str("status").equals(Store.str(p, "status")))
                && (!c.has("productTypeId") || c.str("productTypeId").equals(Store.str(p, "productTypeId")))
                && (!c.has("productName") || Store.str(p, "productName").contains(c.str("productName"))));
        JsonObject r = ok();
        r.add("rows", array(rows));
        return r;
    }

    private JsonObject findHlProductDetail(Call c) {
        JsonObject p = c.store.find("hlProducts", "mcProductId", c.str("mcProductId"));
        if (p == null) return fail("护理项目不存在");
        JsonObject r = ok();
        r.add("data", Store.copy(p));
        return r;
    }

    private static BigDecimal fee(Store store, String orgId, String km) {
        JsonObject rule = store.find("hlDisRules", "orgId", orgId);
        BigDecimal perKm = new BigDecimal(Store.str(rule, "perKm").isEmpty() ? "0" : Store.str(rule, "perKm"));
        return perKm.multiply(new BigDecimal(km)).setScale(2, RoundingMode.HALF_UP);
    }

    /** hlDzExt: the consult's patient address and contact, the hospital's address, distance and fee. */
    private JsonObject getHlzxServAddress(Call c) {
        JsonObject dz = c.store.find("dz", "DZ_ID", c.str("dzId"));
        if (dz == null) return fail("订单不存在");
        JsonObject patient = c.store.find("patients", "PATIENT_ID", Store.str(dz, "PATIENT_ID"));
        JsonObject org = c.store.find("orgs", "ORG_ID", c.str("orgId"));
        String km = Store.str(dz, "SERV_DIS").isEmpty() ? "0" : Store.str(dz, "SERV_DIS");
        JsonObject ext = new JsonObject();
        ext.addProperty("dzId", Store.str(dz, "DZ_ID"));
        ext.addProperty("address", Store.str(patient, "ADDR"));
        ext.addProperty("detail", "");
        ext.addProperty("contactsName", Store.str(patient, "NAME"));
        ext.addProperty("contactsTel", Store.str(patient, "MOBILE"));
        ext.addProperty("orgAddr", Store.str(org, "ADDR").isEmpty() ? Store.str(org, "ORG_NAME") : Store.str(org, "ADDR"));
        ext.addProperty("kilometer", km);
        ext.addProperty("disPrice", fee(c.store, c.str("orgId"), km).toPlainString());
        ext.addProperty("pointx", "");
        ext.addProperty("pointy", "");
        JsonObject r = ok();
        r.add("hlDzExt", ext);
        return r;
    }

    private JsonObject calcDisPrice(Call c) {
        try {
            JsonObject r = ok();
            r.addProperty("calcPrice", fee(c.store, c.str("orgId"), c.str("servDis").trim()).toPlainString());
            return r;
        } catch (NumberFormatException e) {
            return fail("请输入正确的距离");
        }
    }

    /** A nursing order from the form's body, waiting for dispatch: tjId. */
    private JsonObject createHlOrder(Call call) {
        Call c = OrdersNursingService.flat(call);
        JsonObject product = c.store.find("hlProducts", "mcProductId", c.str("productId"));
        if (product == null) return fail("请选择护理项目");
        if (!c.has("extId")) return fail("请选择上门医护");
        if (!c.has("serviceTime")) return fail("请选择上门时间");
        JsonObject patient = c.store.find("patients", "PATIENT_ID", c.str("patientId"));
        if (patient == null) return fail("患者信息异常");
        BigDecimal dis;
        try {
            dis = fee(c.store, c.str("orgId"), c.str("servDis").isEmpty() ? "0" : c.str("servDis"));
        } catch (NumberFormatException e) {
            return fail("请输入正确的距离");
        }
        BigDecimal price = new BigDecimal(Store.str(product, "prePrice")).add(new BigDecimal(Store.str(product, "basicPrice")));
        JsonObject o = new JsonObject();
        String tjId = "HL" + c.store.nextId("hlOrders", "seq");
        o.addProperty("seq", tjId.substring(2));
        o.addProperty("tjId", tjId);
        o.addProperty("orgId", c.str("orgId"));
        o.addProperty("state", "9");
        o.addProperty("serviceNurseId", "");
        o.addProperty("dzId", c.str("dzId"));
        o.addProperty("productId", Store.str(product, "mcProductId"));
        o.addProperty("productName", Store.str(product, "productName"));
        o.addProperty("productImgUrl", Store.str(product, "titleImg"));
        o.addProperty("patientName", Store.str(patient, "NAME"));
        o.addProperty("patientSex", Store.str(patient, "SEX"));
        o.addProperty("patientAge", DzService.age(Store.str(patient, "ID_CARD")));
        o.addProperty("patientPhone", Store.str(patient, "MOBILE"));
        o.addProperty("patientIdCard", Store.str(patient, "ID_CARD"));
        o.addProperty("patientId", Store.str(patient, "PATIENT_ID"));
        o.addProperty("patientUserId", Store.str(patient, "USER_ID"));
        o.addProperty("addName", c.str("addressName"));
        o.addProperty("addPhone", c.str("addressMobile"));
        o.addProperty("address", c.str("serviceAddress"));
        o.addProperty("serviceTime", c.str("serviceTime"));
        o.addProperty("orderTime", Store.now());
        o.addProperty("payTime", "");
        o.addProperty("productPrice", Store.str(product, "prePrice"));
        o.addProperty("basicPrice", Store.str(product, "basicPrice"));
        o.addProperty("disPrice", dis.toPlainString());
        o.addProperty("servDis", c.str("servDis"));
        o.addProperty("totalPrice", price.add(dis).toPlainString());
        o.addProperty("transStatus", "0");
        o.addProperty("payWayCode", "");
        o.addProperty("canAddGd", "0");
        o.addProperty("content", c.str("nurseDescription"));
        o.addProperty("evaluation", c.str("evaluation"));
        o.addProperty("extId", c.str("extId"));
        o.addProperty("url", "");
        o.addProperty("predictTime", "");
        // The patient's medicines and equipment (gearIds / packIds of the cart) become a store order
        // (hosManagerService's, which the chat's 药械清单 card and the order detail open) and this
        // nursing order's consumables row, unpaid.
        String gdOrderId = "";
        if (c.has("gearIds") || c.has("packIds")) {
            JsonObject req = c.params.deepCopy();
            req.addProperty("service", "hosManagerService");
            req.addProperty("method", "qinyangCreateGearOrderForApp");
            JsonObject me = c.server.call(req);
            if (!"success".equals(Store.str(me, "result"))) return me;
            gdOrderId = Store.str(me, "tjId");
            JsonObject gd = new JsonObject();
            gd.addProperty("hlOrderId", tjId);
            gd.addProperty("gdOrderId", gdOrderId);
            gd.addProperty("payStatus", "0");
            gd.addProperty("bisStatusName", "待支付");
            gd.addProperty("nurseType", "1");
            gd.addProperty("nurseTypeName", "护理耗材");
            gd.addProperty("realPrice", Store.str(me, "amount"));
            gd.addProperty("staffName", Store.str(c.store.find("staff", "STAFF_ID", c.str("staffId")), "STAFF_NAME"));
            gd.addProperty("gdOrderTime", Store.str(me, "createTime"));
            c.store.insert("hlGdOrders", gd);
        }
        o.addProperty("gdOrderId", gdOrderId);
        c.store.insert("hlOrders", o);
        JsonObject r = ok();
        r.addProperty("tjId", tjId);
        r.addProperty("gdOrderId", gdOrderId);
        r.addProperty("dzId", c.str("dzId"));
        r.addProperty("price", Store.str(o, "totalPrice"));
        r.addProperty("createTime", Store.str(o, "orderTime"));
        return r;
    }
}
