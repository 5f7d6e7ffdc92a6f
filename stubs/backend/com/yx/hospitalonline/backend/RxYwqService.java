// Backend stand-in (the real hospital backend is not available): ywqService — the CA signing
// records of prescriptions (doctor's and pharmacist's signatures) kept in table ywqSigns.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

/**
 * Table ywqSigns: DATA_ID, PRES_ID, UNIQUE_ID (the id handed to the signing SDK), OPEN_ID, ROLE
 * ("doctor" / "pharmacist"), SIGN_PIC, SIGN_TIME, STATUS ("0" waiting, "1" signed).
 * A doctor's signature moves the prescription from "0" (to sign) to "2" (to review).
 */
public final class RxYwqService extends BackendService {

    public RxYwqService() {
        super("ywqService");
        on("getPrescriptionYwqUniqueId", this::getPrescriptionYwqUniqueId);
        on("dealYwqStatus", this::dealYwqStatus);
        on("getYWQSignStatus", this::getYWQSignStatus);
    }

    /** The "body" parameter (sent as an object or as JSON text). */
    static JsonObject body(Call c) {
        JsonElement b = c.raw("body");
        if (b == null || b.isJsonNull()) {
            return new JsonObject();
        }
        if (b.isJsonObject()) {
            return b.getAsJsonObject();
        }
        try {
            return JsonParser.parseString(b.getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** body.urId (the prescription), body.openId (the signer's certificate): a new unique id to sign. */
    private JsonObject getPrescriptionYwqUniqueId(Call c) {
        JsonObject b = body(c);
        String presId = Store.str(b, "urId");
        JsonObject pres = c.store.find("prescriptions", "PRES_ID", presId);
        if (pres == null) {
            return fail("处方不存在");
        }
        String openId = Store.str(b, "openId");
        if (openId.isEmpty()) {
            return fail("请先下载证书");
        }
        JsonObject row = new JsonObject();
        row.addProperty("DATA_ID", c.store.nextId("ywqSigns", "DATA_ID"));
        row.addProperty("PRES_ID", presId);
        row.addProperty("UNIQUE_ID", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("OPEN_ID", openId);
        row.addProperty("ROLE", b.has("pharmacistId") ? "pharmacist" : "doctor");
        row.addProperty("STATUS", "0");
        c.store.insert("ywqSigns", row);
        JsonObject r = ok();
        r.addProperty("orderId", presId);
        r.addProperty("uniqueId", Store.str(row, "UNIQUE_ID"));
        r.addProperty("orderCaStatus", "1");
        return r;
    }

    /** body.ywqUniqueId signed by body.doctorType with body.stampPic on body.orderId. */
    private JsonObject dealYwqStatus(Call c) {
        JsonObject b = body(c);
        JsonObject sign = c.store.find("ywqSigns", "UNIQUE_ID", Store.str(b, "ywqUniqueId"));
        if (sign == null) {
            return fail("签章记录不存在");
        }
        String presId = Store.str(b, "orderId").isEmpty() ? Store.str(sign, "PRES_ID") : Store.str(b, "orderId");
        sign.addProperty("STATUS", "1");
        sign.addProperty("ROLE", Store.str(b, "doctorType").isEmpty() ? Store.str(sign, "ROLE") : Store.str(b, "doctorType"));
        sign.addProperty("SIGN_PIC", Store.str(b, "stampPic"));
        sign.addProperty("SIGN_TIME", Store.now());
        JsonObject pres = c.store.find("prescriptions", "PRES_ID", presId);
        if (pres != null && "doctor".equals(Store.str(sign, "ROLE")) && "0".equals(Store.str(pres, "PRES_STATUS"))) {
            pres.addProperty("PRES_STATUS", "2");
        }
        return ok();
    }

    /** The signatures of orderId: YwqSign with the doctor's and the pharmacist's side. */
    private JsonObject getYWQSignStatus(Call c) {
        String presId = c.str("orderId");
        JsonObject s = new JsonObject();
        s.addProperty("dataId", 0);
        s.addProperty("presId", parseInt(presId));
        for (String k : new String[]{"docOpenId", "uniqueIdDoc", "docSignData", "docSignPic", "docSignTime",
                "pharOpenId", "uniqueIdPhar", "pharSignData", "pharSignPic", "pharSignTime"}) {
            s.addProperty(k, "");
        }
        for (JsonObject row : c.store.where("ywqSigns", "PRES_ID", presId)) {
            if (!"1".equals(Store.str(row, "STATUS"))) {
                continue;
            }
            String p = "pharmacist".equals(Store.str(row, "ROLE")) ? "phar" : "doc";
            s.addProperty("dataId", parseInt(Store.str(row, "DATA_ID")));
            s.addProperty(p + "OpenId", Store.str(row, "OPEN_ID"));
            s.addProperty(p.equals("doc") ? "uniqueIdDoc" : "uniqueIdPhar", Store.str(row, "UNIQUE_ID"));
            s.addProperty(p + "SignData", Store.str(row, "UNIQUE_ID"));
            s.addProperty(p + "SignPic", Store.str(row, "SIGN_PIC"));
            s.addProperty(p + "SignTime", Store.str(row, "SIGN_TIME"));
        }
        JsonObject r = ok();
        r.add("YwqSign", s);
        return r;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
