// Backend stand-in (the real hospital backend is not available): ywqService for medicine and
// equipment lists — a unique id to sign a list with, the signed state, and the list's signature.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Table meSigns: ORDER_ID (a meOrders TJ_ID), UNIQUE_ID, OPEN_ID, STATUS 0 asked / 1 signed, SIGN_PIC, SIGN_TIME. */
public final class StoreYwqService extends BackendService {

    public StoreYwqService() {
        super("ywqService");
        on("getGdTjIdYwqUniqueId", this::getGdTjIdYwqUniqueId);
        on("dealGdYwqStatus", this::dealGdYwqStatus);
        on("getGDYWQSignStatus", this::getGDYWQSignStatus);
    }

    /** body.urId (the list), body.openId (the signer's certificate): a new unique id to sign. */
    private JsonObject getGdTjIdYwqUniqueId(Call c) {
        JsonObject b = RxYwqService.body(c);
        String orderId = Store.str(b, "urId");
        if (c.store.find("meOrders", "TJ_ID", orderId) == null) return fail("订单不存在");
        if (Store.str(b, "openId").isEmpty()) return fail("请先下载证书");
        JsonObject row = new JsonObject();
        row.addProperty("ORDER_ID", orderId);
        row.addProperty("UNIQUE_ID", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("OPEN_ID", Store.str(b, "openId"));
        row.addProperty("STATUS", "0");
        c.store.insert("meSigns", row);
        JsonObject r = ok();
        r.addProperty("uniqueId", Store.str(row, "UNIQUE_ID"));
        r.addProperty("orderCaStatus", "1");
        return r;
    }

    /** body.ywqUniqueId signed with body.stampPic on the list body.orderId. */
    private JsonObject dealGdYwqStatus(Call c) {
        JsonObject b = RxYwqService.body(c);
        JsonObject sign = c.store.find("meSigns", "UNIQUE_ID", Store.str(b, "ywqUniqueId"));
        if (sign == null) return fail("签章记录不存在");
        sign.addProperty("STATUS", "1");
        sign.addProperty("SIGN_PIC", Store.str(b, "stampPic"));
        sign.addProperty("SIGN_TIME", Store.now());
        return ok();
    }

    /** The doctor's signature of the list orderId (empty fields while unsigned): YwqSign. */
    private JsonObject getGDYWQSignStatus(Call c) {
        JsonObject s = new JsonObject();
        s.addProperty("dataId", 0);
        s.addProperty("presId", 0);
        for (String k : new String[]{"docOpenId", "uniqueIdDoc", "docSignData", "docSignPic", "docSignTime",
                "pharOpenId", "uniqueIdPhar", "pharSignData", "pharSignPic", "pharSignTime"}) {
            s.addProperty(k, "");
        }
        for (JsonObject row : c.store.where("meSigns", "ORDER_ID", c.str("orderId"))) {
            if (!"1".equals(Store.str(row, "STATUS"))) continue;
            s.addProperty("docOpenId", Store.str(row, "OPEN_ID"));
            s.addProperty("uniqueIdDoc", Store.str(row, "UNIQUE_ID"));
            s.addProperty("docSignData", Store.str(row, "UNIQUE_ID"));
            s.addProperty("docSignPic", Store.str(row, "SIGN_PIC"));
            s.addProperty("docSignTime", Store.str(row, "SIGN_TIME"));
        }
        JsonObject r = ok();
        r.add("YwqSign", s);
        return r;
    }
}
