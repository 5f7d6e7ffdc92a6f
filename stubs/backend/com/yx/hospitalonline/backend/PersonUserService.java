// Backend stand-in (the real hospital backend is not available): userService methods of the
// settings and account security screens — check the password, log out, move the login to a new
// phone number with an SMS code (printed on stdout, no SMS is sent), and the doctor's profile texts.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Tables: users, sessions, logonAcctCodes (USER_ID, PHONE, CODE, SENT_AT ms, USED). */
public final class PersonUserService extends BackendService {

    private final SecureRandom random = new SecureRandom();

    public PersonUserService() {
        super("userService");
        on("verifyPwd", this::verifyPwd);
        on("logout", this::logout);
        on("sendUpdateLogonAcctCode", this::sendUpdateLogonAcctCode);
        on("updateLogonAcct", this::updateLogonAcct);
        on("updateStaff", this::updateStaff);
    }

    /** The doctor's "good at" and introduction texts on the staff row (goodAt, staffRemark). */
    private JsonObject updateStaff(Call c) {
        JsonObject staff = c.store.find("staff", "STAFF_ID", c.str("staffId"));
        if (staff == null) {
            return fail("医生信息不存在");
        }
        if (c.params.has("goodAt")) {
            staff.addProperty("GOOT_AT", c.str("goodAt"));
        }
        if (c.params.has("staffRemark")) {
            staff.addProperty("STAFF_REMARK", c.str("staffRemark"));
        }
        staff.addProperty("OP_TIME", Store.now());
        return ok();
    }

    /** Success when logonPwd is the account's password. */
    private JsonObject verifyPwd(Call c) {
        JsonObject user = UserService.findAccount(c.store, c.str("logonAcct"), c.str("userTypeId"));
        if (user == null) {
            return fail("账号不存在");
        }
        if (!md5(c.str("logonPwd")).equals(Store.str(user, "MD5_LOGON_PWD"))) {
            return fail("原密码错误");
        }
        return ok();
    }

    /** Ends the user's sessions. */
    private JsonObject logout(Call c) {
        String userId = c.str("userId");
        if (c.store.find("users", "USER_ID", userId) == null) {
            return fail("用户不存在");
        }
        c.store.remove("sessions", s -> userId.equals(Store.str(s, "USER_ID")));
        return ok();
    }

    private static boolean phoneTaken(Store store, String phone, String userId, String userTypeId) {
        JsonObject other = UserService.findAccount(store, phone, userTypeId);
        return other != null && !userId.equals(Store.str(other, "USER_ID"));
    }

    /** A six-digit code for moving the user's login to phone. */
    private JsonObject sendUpdateLogonAcctCode(Call c) {
        String userId = c.str("userId");
        String phone = c.str("phone").trim();
        if (c.store.find("users", "USER_ID", userId) == null) {
            return fail("用户不存在");
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (phoneTaken(c.store, phone, userId, c.str("userTypeId"))) {
            return fail("该手机号已被其他账号使用");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        c.store.remove("logonAcctCodes", r -> userId.equals(Store.str(r, "USER_ID")));
        JsonObject row = new JsonObject();
        row.addProperty("USER_ID", userId);
        row.addProperty("PHONE", phone);
        row.addProperty("CODE", code);
        row.addProperty("SENT_AT", System.currentTimeMillis());
        row.addProperty("USED", "N");
        c.store.insert("logonAcctCodes", row);
        System.out.println("SMS code for " + phone + ": " + code);
        System.out.flush();
        return ok();
    }

    /** Checks the code sent to phone, then makes phone the user's account and mobile. */
    private JsonObject updateLogonAcct(Call c) {
        String userId = c.str("userId");
        String phone = c.str("phone").trim();
        JsonObject row = c.store.find("logonAcctCodes", r -> userId.equals(Store.str(r, "USER_ID"))
                && phone.equals(Store.str(r, "PHONE")) && !"Y".equals(Store.str(r, "USED")));
        if (row == null) {
            return fail("请先获取验证码");
        }
        if (System.currentTimeMillis() - row.get("SENT_AT").getAsLong() > SmsService.VALID_MS) {
            return fail("验证码已过期，请重新获取");
        }
        if (!Store.str(row, "CODE").equals(c.str("code").trim())) {
            return fail("验证码错误");
        }
        if (phoneTaken(c.store, phone, userId, c.str("userTypeId"))) {
            return fail("该手机号已被其他账号使用");
        }
        row.addProperty("USED", "Y");
        JsonObject user = c.store.find("users", "USER_ID", userId);
        user.addProperty("LOGON_ACCT", phone);
        user.addProperty("MOBILE", phone);
        user.addProperty("OP_TIME", Store.now());
        for (JsonObject e : c.store.where("experts", "AMS_USER_ID", userId)) {
            e.addProperty("LOGIN_ACCT", phone);
            e.addProperty("MOBILE", phone);
        }
        c.store.remove("sessions", s -> userId.equals(Store.str(s, "USER_ID")));
        return ok();
    }
}
