// Backend stand-in (the real hospital backend is not available): accountService — the pay
// password that guards withdrawals from the wallet, and the wallet's movements.
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Table payPwds: USER_ID, MD5_PAY_PWD, OP_TIME. The movements are the wallet's income
 * (walletIncome) and cash-outs (txApplies), see PersonTxApplyService.
 */
public final class PersonAccountService extends BackendService {

    public PersonAccountService() {
        super("accountService");
        on("setPayPwd", this::setPayPwd);
        on("getIexs", this::getIexs);
    }

    /**
     * The user's wallet movements of iexType "1" (income) or "2" (cash-outs), newest first, in the
     * MIN_ROWS/MAX_ROWS window (resultMapList), their count and sum.
     */
    private JsonObject getIexs(Call c) {
        String staffId = Store.str(c.store.find("staff", "USER_ID", c.str("userId")), "STAFF_ID");
        boolean out = "2".equals(c.str("iexType"));
        List<JsonObject> rows = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        if (out) {
            List<JsonObject> applies = c.store.where("txApplies", "STAFF_ID", staffId);
            applies.sort(Store.byColumn("APPLY_TIME").reversed());
            for (JsonObject a : applies) {
                JsonObject card = c.store.find("staffBanks", "ID", Store.str(a, "TX_STAFF_BANK_ID"));
                String no = Store.str(card, "CARD_NO");
                BigDecimal amount = PersonTxApplyService.money(Store.str(a, "APPLY_AMOUNT"));
                sum = sum.add(amount);
                rows.add(iex(Store.str(a, "ID"), "-" + amount.toPlainString(), "提现至" + Store.str(card, "BANK_NAME")
                        + "（" + (no.length() > 4 ? no.substring(no.length() - 4) : no) + "）" + Store.str(a, "STATUS_NAME"),
                        Store.str(a, "APPLY_TIME"), "2"));
            }
        } else {
            for (JsonObject i : PersonTxApplyService.incomes(c.store, staffId, "")) {
                BigDecimal amount = PersonTxApplyService.money(Store.str(i, "AMOUNT"));
                sum = sum.add(amount);
                rows.add(iex(Store.str(i, "ORDER_ID"), "+" + amount.toPlainString(), "订单" + Store.str(i, "ORDER_ID") + "收入",
                        Store.str(i, "TIME"), "1"));
            }
        }
        JsonObject r = ok();
        r.add("resultMapList", array(page(rows, c)));
        r.addProperty("resultCount", String.valueOf(rows.size()));
        r.addProperty("total", String.valueOf(rows.size()));
        r.addProperty("periodSum", sum.toPlainString());
        return r;
    }

    private static JsonObject iex(String id, String amount, String remark, String time, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("IEX_ID", id);
        o.addProperty("AMOUNT", amount);
        o.addProperty("IEX_REMARK", remark);
        o.addProperty("UPDATE_TIME_STR", time);
        o.addProperty("CREATE_TIME_STR", time);
        o.addProperty("IEX_TYPE", type);
        return o;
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
