// Backend stand-in (the real hospital backend is not available): accountService — the pay
// password that guards withdrawals from the wallet.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

/** Table payPwds: USER_ID, MD5_PAY_PWD, OP_TIME. */
public final class PersonAccountService extends BackendService {

    public PersonAccountService() {
        super("accountService");
        on("setPayPwd", this::setPayPwd);
    }

    /** Sets payPwd (six digits); when one is set already, oldPwd must match it. */
    private JsonObject setPayPwd(Call c) {
        String userId = c.str("userId");
        if (c.store.find("users", "USER_ID", userId) == null) {
            return fail("用户不存在");
        }
        String pwd = c.str("payPwd");
        if (!pwd.matches("\\d{6}")) {
            return fail("支付密码须为6位数字");
        }
        JsonObject row = c.store.find("payPwds", "USER_ID", userId);
        if (row != null && c.params.has("oldPwd")
                && !md5(c.str("oldPwd")).equals(Store.str(row, "MD5_PAY_PWD"))) {
            return fail("原支付密码错误");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("USER_ID", userId);
            c.store.insert("payPwds", row);
        }
        row.addProperty("MD5_PAY_PWD", md5(pwd));
        row.addProperty("OP_TIME", Store.now());
        return ok();
    }
}
