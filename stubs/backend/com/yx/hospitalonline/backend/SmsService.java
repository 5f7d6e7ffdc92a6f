// Backend stand-in (the real hospital backend is not available): smsService — SMS verification
// codes. No SMS is sent: the code is printed on stdout.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Table smsCodes: VALIDATE_ID, TELEPHONE, CODE, SENT_AT (ms), USED ("Y" once checked). */
public final class SmsService extends BackendService {

    /** How long a code stays valid (the app's text says 5 minutes). */
    static final long VALID_MS = 5 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();

    public SmsService() {
        super("smsService");
        on("sendValidateSms", this::sendValidateSms);
        on("checkValidateNum", this::checkValidateNum);
    }

    /** Makes a six-digit code for TELEPHONE, keeps it and answers its validateId. */
    private JsonObject sendValidateSms(Call c) {
        String phone = c.str("TELEPHONE").trim();
        if (phone.isEmpty() || "null".equals(phone)) {
            return fail("请输入手机号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        String id = c.store.nextId("smsCodes", "VALIDATE_ID");
        JsonObject row = new JsonObject();
        row.addProperty("VALIDATE_ID", id);
        row.addProperty("TELEPHONE", phone);
        row.addProperty("CODE", code);
        row.addProperty("SENT_AT", System.currentTimeMillis());
        row.addProperty("USED", "N");
        c.store.insert("smsCodes", row);
        System.out.println("SMS code for " + phone + ": " + code);
        System.out.flush();
        JsonObject r = ok();
        r.addProperty("validateId", id);
        return r;
    }

    /** Checks num against the code of validateId (once, within VALID_MS). */
    private JsonObject checkValidateNum(Call c) {
        JsonObject row = c.store.find("smsCodes", "VALIDATE_ID", c.str("validateId"));
        if (row == null || "Y".equals(Store.str(row, "USED"))) {
            return fail("验证码已失效，请重新获取");
        }
        if (System.currentTimeMillis() - row.get("SENT_AT").getAsLong() > VALID_MS) {
            return fail("验证码已过期，请重新获取");
        }
        if (!Store.str(row, "CODE").equals(c.str("num").trim())) {
            return fail("验证码错误");
        }
        row.addProperty("USED", "Y");
        return ok();
    }
}
