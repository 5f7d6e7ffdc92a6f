// Backend stand-in (the real hospital backend is not available): consultService — doctor lists,
// consult rates, the video-call (TRTC) signature, and a patient's consult (the request an order of
// table dz was made from: the order's SRC_ID names it, its words are the order's CONSULT_CON).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tables staff (see UserService), consultRates (RATES_ID, STAFF_ID, EXPERT_USER_ID, RATES_TYPE,
 * RATES_PRICE, DISCOUNT, STATUS "C" open, INFO, CONDITIONS ...) and trtcSigs (signatures made).
 */
public final class ConsultService extends BackendService {

    /** The TRTC application id handed to the app (the call stand-in accepts any). */
    static final String TRTC_APP_ID = "1400000001";
    /** Lifetime of a signature, seconds. */
    static final long SIG_EXPIRE_SECONDS = 7 * 24 * 3600L;

    private final byte[] sigKey = new byte[32];

    public ConsultService() {
        super("consultService");
        new SecureRandom().nextBytes(sigKey);
        on("getDoctorList", this::getDoctorList);
        on("getTrtcUserSig", this::getTrtcUserSig);
        on("getConsultRates", this::getConsultRates);
        on("getConsult", this::getConsult);
    }

    /** The consult consultId (ConsultBean rows of the orders made from it): consultList, consultCount. */
    private JsonObject getConsult(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : c.store.filter("dz", d -> !c.str("consultId").isEmpty()
                && c.str("consultId").equals(Store.str(d, "SRC_ID")))) {
            JsonObject o = DzService.order(c.store, d);
            o.addProperty("CONSULT_ID", Store.str(d, "SRC_ID"));
            o.addProperty("USER_PHONE", Store.str(o, "CALL_PHONE"));
            o.addProperty("CONSULT_TIME", Store.str(d, "CREATE_TIME"));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("consultList", array(out));
        r.addProperty("consultCount", String.valueOf(out.size()));
        return r;
    }

    /** A staff row joined with its user, organisation, department and consult rates (StaffInfoBean). */
    static JsonObject doctor(Store store, JsonObject staff) {
        JsonObject o = Store.copy(staff);
        JsonObject user = store.find("users", "USER_ID", Store.str(staff, "USER_ID"));
        JsonObject org = store.find("orgs", "ORG_ID", Store.str(staff, "ORG_ID"));
        JsonObject dep = store.find("deps", "DEP_ID", Store.str(staff, "DEP_ID"));
        JsonObject parent = dep == null ? null : store.find("deps", "DEP_ID", Store.str(dep, "PARENT_ID"));
        o.addProperty("LOGON_ACCT", Store.str(user, "LOGON_ACCT"));
        o.addProperty("ICON_URL", Store.str(user, "ICON_URL"));
        o.addProperty("USER_TYPE_ID", Store.str(user, "USER_TYPE_ID"));
        o.addProperty("LAST_LOGIN_TIME", Store.str(user, "LAST_LOGIN_TIME"));
        if (Store.str(o, "SEX").isEmpty()) {
            o.addProperty("SEX", Store.str(user, "SEX"));
        }
        if (Store.str(o, "STAFF_ICON").isEmpty()) {
            o.addProperty("STAFF_ICON", Store.str(user, "ICON_URL"));
        }
        o.addProperty("ORG_NAME", Store.str(org, "ORG_NAME"));
        o.addProperty("ORG_CODE", Store.str(org, "ORG_CODE"));
        o.addProperty("ORG_GRADE_NAME", Store.str(org, "ORG_GRADE_NAME"));
        o.addProperty("ORG_NATURE", Store.str(org, "ORG_NATURE"));
        o.addProperty("ORG_TYPE_ID", Store.str(org, "ORG_TYPE_ID"));
        o.addProperty("DEP_NAME", Store.str(dep, "DEP_NAME"));
        o.addProperty("PARENT_DEP_NAME", Store.str(parent, "DEP_NAME"));
        Double min = null;
        for (JsonObject rate : store.where("consultRates", "STAFF_ID", Store.str(staff, "STAFF_ID"))) {
            String type = Store.str(rate, "RATES_TYPE");
            double price = rate.has("RATES_PRICE") ? rate.get("RATES_PRICE").getAsDouble() : 0.0;
            o.addProperty("RATES_PRICE_" + type, price);
            o.addProperty("STATUS_" + type, Store.str(rate, "STATUS"));
            o.addProperty("DISCOUNT_" + type, Store.str(rate, "DISCOUNT"));
            if ("C".equals(Store.str(rate, "STATUS")) && (min == null || price < min)) {
                min = price;
            }
        }
        o.addProperty("MIN_ZX_PRICE", min == null ? 0.0 : min);
        return o;
    }

    /** Staff by staffId, userId, orgId, depId, status, expertTypes, staffName part: doctors. */
    private JsonObject getDoctorList(Call c) {
        List<String> types = c.list("expertTypes");
        List<JsonObject> rows = c.store.filter("staff", s ->
                (!c.has("staffId") || c.str("staffId").equals(Store.str(s, "STAFF_ID")))
                        && (!c.has("userId") || c.str("userId").equals(Store.str(s, "USER_ID")))
                        && (!c.has("orgId") || c.str("orgId").equals(Store.str(s, "ORG_ID")))
                        && (!c.has("depId") || c.str("depId").equals(Store.str(s, "DEP_ID")))
                        && (!c.has("status") || c.str("status").equals(Store.str(s, "STATUS")))
                        && (types.isEmpty() || types.contains(Store.str(s, "EXPERT_TYPE")))
                        && (!c.has("staffName") || Store.str(s, "STAFF_NAME").contains(c.str("staffName").trim())));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : page(rows, c)) {
            out.add(doctor(c.store, s));
        }
        JsonObject r = ok();
        r.add("doctors", array(out));
        return r;
    }

    /** A signature for userId (HMAC of id and expiry with this run's key): appId, userId, userSig. */
    private JsonObject getTrtcUserSig(Call c) throws Exception {
        String userId = c.str("userId");
        if (!c.has("userId") || c.store.find("users", "USER_ID", userId) == null) {
            return fail("用户不存在");
        }
        long created = System.currentTimeMillis() / 1000;
        String payload = TRTC_APP_ID + ":" + userId + ":" + created + ":" + SIG_EXPIRE_SECONDS;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sigKey, "HmacSHA256"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String sig = b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        JsonObject row = new JsonObject();
        row.addProperty("USER_ID", userId);
        row.addProperty("USER_SIG", sig);
        row.addProperty("CREATE_TIME", String.valueOf(created));
        row.addProperty("EXPIRE", String.valueOf(SIG_EXPIRE_SECONDS));
        c.store.insert("trtcSigs", row);
        JsonObject r = ok();
        r.addProperty("appId", TRTC_APP_ID);
        r.addProperty("userId", userId);
        r.addProperty("userSig", sig);
        r.addProperty("createTime", String.valueOf(created));
        r.addProperty("expire", String.valueOf(SIG_EXPIRE_SECONDS));
        return r;
    }

    /** The consult rates of staffId: consultRatesList. */
    private JsonObject getConsultRates(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rate : c.store.filter("consultRates", r ->
                c.str("staffId").equals(Store.str(r, "STAFF_ID"))
                        && (!c.has("ratesType") || c.str("ratesType").equals(Store.str(r, "RATES_TYPE"))))) {
            out.add(Store.copy(rate));
        }
        JsonObject r = ok();
        r.add("consultRatesList", array(out));
        return r;
    }
}
