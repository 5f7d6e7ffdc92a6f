// Backend stand-in (the real hospital backend is not available): consultService modConsultRates —
// the doctor's service management: switch a consult service (health consultation "2", net
// follow-up visit "4", special-disease renewal "12") on or off, with its price and conditions.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

/** Table consultRates (see ConsultService): one row per STAFF_ID and RATES_TYPE, made on first save. */
public final class PersonServiceRatesService extends BackendService {

    public PersonServiceRatesService() {
        super("consultService");
        on("modConsultRates", this::modConsultRates);
    }

    /** Sets status ("C" open, "R" closed), ratesPrice and conditions of staffId's rate of ratesType. */
    private JsonObject modConsultRates(Call c) {
        String staffId = c.str("staffId");
        JsonObject staff = c.store.find("staff", "STAFF_ID", staffId);
        if (staff == null) {
            return fail("医生信息不存在");
        }
        String type = c.str("ratesType");
        if (!type.equals("2") && !type.equals("4") && !type.equals("12")) {
            return fail("服务类型错误");
        }
        String status = c.str("status");
        if (!status.equals("C") && !status.equals("R")) {
            return fail("服务状态错误");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(c.str("ratesPrice", "0").trim());
        } catch (NumberFormatException e) {
            return fail("请选择价格");
        }
        if (price.signum() < 0) {
            return fail("请选择价格");
        }
        JsonObject rate = c.store.find("consultRates", r -> staffId.equals(Store.str(r, "STAFF_ID"))
                && type.equals(Store.str(r, "RATES_TYPE")));
        String now = Store.now();
        if (rate == null) {
            rate = new JsonObject();
            rate.addProperty("RATES_ID", Long.parseLong(c.store.nextId("consultRates", "RATES_ID")));
            rate.addProperty("STAFF_ID", Long.parseLong(staffId));
            rate.addProperty("EXPERT_USER_ID", Long.parseLong(Store.str(staff, "USER_ID")));
            rate.addProperty("RATES_TYPE", type);
            rate.addProperty("DISCOUNT", 100);
            rate.addProperty("INFO", type.equals("2") ? "健康咨询" : type.equals("4") ? "网络复诊" : "门特续方");
            rate.addProperty("CREATE_TIME", now);
            c.store.insert("consultRates", rate);
        }
        rate.addProperty("RATES_PRICE", price.doubleValue());
        rate.addProperty("STATUS", status);
        rate.addProperty("CONDITIONS", c.str("conditions"));
        rate.addProperty("OP_TIME", now);
        return ok();
    }
}
