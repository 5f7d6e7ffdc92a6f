// Backend stand-in (the real hospital backend is not available): txApplyService — the doctor's
// wallet: balance, withdrawal sign-up, bank cards and cash-outs (withdrawal applications).
package com.yx.hospitalonline.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables: wallets (STAFF_ID, WALLET balance, SIGN_STATUS "0" not signed / "1" signed / "2" in
 * review / "3" refused), walletIncome (STAFF_ID, AMOUNT, TIME: income per order; ORDER_ID the dz
 * row it comes from, ORDER_TYPE the bill's order type code, TRANS_TYPE "1" paid / "2" refunded,
 * LOCKING "0" not yet posted), staffBanks (ID,
 * STAFF_ID, CARD_NO, BANK_NAME, REC_NAME, BANK_TYPE, DEL_FLG "Y" once unbound), txApplies (ID,
 * STAFF_ID, TX_STAFF_BANK_ID, APPLY_AMOUNT, SUCCESS_AMOUNT, APPLY_TIME, STATUS "0" 待审核 / "1"
 * 付款成功 / "2" 付款失败, STATUS_NAME, FAIL_MSG), txStaffBase (withdrawal sign-up data).
 */
public final class PersonTxApplyService extends BackendService {

    public PersonTxApplyService() {
        super("txApplyService");
        on("getWalletInfo", this::getWalletInfo);
        on("addOrUpdateTxStaffBase", this::addOrUpdateTxStaffBase);
        on("staffBankList", this::staffBankList);
        on("addTxStaffBank", this::addTxStaffBank);
        on("unboundTxStaffBank", this::unboundTxStaffBank);
        on("doTxApply", this::doTxApply);
        on("doAgainTxApply", this::doAgainTxApply);
        on("staffTxApplyList", this::staffTxApplyList);
        on("staffTxApplyByYearMonth", this::staffTxApplyByYearMonth);
        on("getOrderInfoByYear", this::getOrderInfoByYear);
        on("getOrderInfo", this::getOrderInfo);
    }

    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /** The staff member's wallet row (made empty, not signed, when missing). */
    static JsonObject wallet(Store store, String staffId) {
        JsonObject w = store.find("wallets", "STAFF_ID", staffId);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("STAFF_ID", staffId);
            w.addProperty("WALLET", "0.00");
            w.addProperty("SIGN_STATUS", "0");
            store.insert("wallets", w);
        }
        return w;
    }

    private static String staffId(Call c) {
        return c.has("STAFF_ID") ? c.str("STAFF_ID") : c.str("staffId");
    }

    /** Balance, this month's (date yyyy-MM) income and amount applied for, and the sign status. */
    private JsonObject getWalletInfo(Call c) {
        String staffId = staffId(c);
        if (c.store.find("staff", "STAFF_ID", staffId) == null) {
            return fail("医生信息不存在");
        }
        JsonObject w = wallet(c.store, staffId);
        String month = c.str("date");
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal orders = BigDecimal.ZERO;
        for (JsonObject row : incomes(c.store, staffId, month)) {
            income = income.add(money(Store.str(row, "AMOUNT")));
            orders = orders.add(orderMoney(c.store, row));
        }
        BigDecimal applied = BigDecimal.ZERO;
        for (JsonObject row : c.store.where("txApplies", "STAFF_ID", staffId)) {
            if (Store.str(row, "APPLY_TIME").startsWith(month)) {
                applied = applied.add(money(Store.str(row, "APPLY_AMOUNT")));
            }
        }
        JsonObject r = ok();
        r.addProperty("wallet", money(Store.str(w, "WALLET")).toPlainString());
        r.addProperty("income", income.setScale(2, RoundingMode.HALF_UP).toPlainString());
        r.addProperty("orderMoney", orders.setScale(2, RoundingMode.HALF_UP).toPlainString());
        r.addProperty("applyMoney", applied.setScale(2, RoundingMode.HALF_UP).toPlainString());
        r.addProperty("signStatus", Store.str(w, "SIGN_STATUS"));
        return r;
    }

    /** Keeps the withdrawal sign-up (ID card photos) and puts the wallet in review ("2"). */
    private JsonObject addOrUpdateTxStaffBase(Call c) {
        String staffId = c.str("staffId");
        if (!c.has("idCard")) {
            return fail("身份证号不能为空");
        }
        if (!c.has("cardImgFront") || !c.has("cardImgBack")) {
            return fail("请上传身份证");
        }
        c.store.remove("txStaffBase", row -> staffId.equals(Store.str(row, "STAFF_ID")));
        JsonObject row = new JsonObject();
        applyParams(row, c);
        row.addProperty("STAFF_ID", staffId);
        row.addProperty("CREATE_TIME", Store.now());
        c.store.insert("txStaffBase", row);
        wallet(c.store, staffId).addProperty("SIGN_STATUS", "2");
        return ok();
    }

    private static JsonObject cardBean(JsonObject row) {
        String no = Store.str(row, "CARD_NO");
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(row, "ID"));
        o.addProperty("staffId", Store.str(row, "STAFF_ID"));
        o.addProperty("cardNo", no.length() > 4 ? no.substring(no.length() - 4) : no);
        o.addProperty("bankName", Store.str(row, "BANK_NAME"));
        o.addProperty("branchName", Store.str(row, "BRANCH_NAME"));
        o.addProperty("recName", Store.str(row, "REC_NAME"));
        o.addProperty("bankType", Store.str(row, "BANK_TYPE"));
        o.addProperty("bangStatus", Store.str(row, "BANG_STATUS"));
        o.addProperty("delFlg", Store.str(row, "DEL_FLG"));
        o.addProperty("createUserId", Store.str(row, "CREATE_USER_ID"));
        o.addProperty("updateUserId", Store.str(row, "UPDATE_USER_ID"));
        o.addProperty("createTime", Store.str(row, "CREATE_TIME"));
        o.addProperty("updateTime", Store.str(row, "UPDATE_TIME"));
        return o;
    }

    private static List<JsonObject> liveCards(Store store, String staffId) {
        return store.filter("staffBanks", row -> staffId.equals(Store.str(row, "STAFF_ID"))
                && !"Y".equals(Store.str(row, "DEL_FLG")));
    }

    /** The bound cards (data), the number cut to its last four digits. */
    private JsonObject staffBankList(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : liveCards(c.store, staffId(c))) {
            out.add(cardBean(row));
        }
        JsonObject r = ok();
        r.add("data", array(out));
        return r;
    }

    private JsonObject addTxStaffBank(Call c) {
        String staffId = staffId(c);
        String cardNo = c.str("cardNo").replace(" ", "");
        if (!cardNo.matches("\\d{15,19}")) {
            return fail("银行卡号格式错误");
        }
        if (!c.has("bankName")) {
            return fail("请选择开户银行");
        }
        if (c.store.find("staffBanks", row -> cardNo.equals(Store.str(row, "CARD_NO"))
                && staffId.equals(Store.str(row, "STAFF_ID")) && !"Y".equals(Store.str(row, "DEL_FLG"))) != null) {
            return fail("该银行卡已绑定");
        }
        String now = Store.now();
        JsonObject row = new JsonObject();
        row.addProperty("ID", c.store.nextId("staffBanks", "ID"));
        row.addProperty("STAFF_ID", staffId);
        row.addProperty("CARD_NO", cardNo);
        row.addProperty("BANK_NAME", c.str("bankName"));
        row.addProperty("REC_NAME", c.str("recName"));
        row.addProperty("BANK_TYPE", c.str("bankType"));
        row.addProperty("BANG_STATUS", "1");
        row.addProperty("DEL_FLG", "N");
        row.addProperty("CREATE_USER_ID", c.str("updateUserId"));
        row.addProperty("UPDATE_USER_ID", c.str("updateUserId"));
        row.addProperty("CREATE_TIME", now);
        row.addProperty("UPDATE_TIME", now);
        c.store.insert("staffBanks", row);
        return ok();
    }

    private JsonObject unboundTxStaffBank(Call c) {
        JsonObject row = c.store.find("staffBanks", "ID", c.str("id"));
        if (row == null || "Y".equals(Store.str(row, "DEL_FLG"))) {
            return fail("银行卡不存在");
        }
        row.addProperty("DEL_FLG", "Y");
        row.addProperty("BANG_STATUS", "0");
        row.addProperty("UPDATE_USER_ID", c.str("updateUserId"));
        row.addProperty("UPDATE_TIME", Store.now());
        return ok();
    }

    /** A cash-out: takes APPLY_AMOUNT off the balance and records the application (in review). */
    private JsonObject doTxApply(Call c) {
        String staffId = staffId(c);
        JsonObject w = wallet(c.store, staffId);
        if (!"1".equals(Store.str(w, "SIGN_STATUS"))) {
            return fail("请先完成提现签约");
        }
        JsonObject card = c.store.find("staffBanks", "ID", c.str("TX_STAFF_BANK_ID"));
        if (card == null || "Y".equals(Store.str(card, "DEL_FLG")) || !staffId.equals(Store.str(card, "STAFF_ID"))) {
            return fail("请选择银行卡");
        }
        BigDecimal amount = money(c.str("APPLY_AMOUNT"));
        BigDecimal balance = money(Store.str(w, "WALLET"));
        if (amount.signum() <= 0) {
            return fail("请填写正确的金额");
        }
        if (amount.compareTo(balance) > 0) {
            return fail("提现金额大于可提现金额");
        }
        w.addProperty("WALLET", balance.subtract(amount).toPlainString());
        JsonObject row = new JsonObject();
        row.addProperty("ID", c.store.nextId("txApplies", "ID"));
        row.addProperty("STAFF_ID", staffId);
        row.addProperty("TX_STAFF_BANK_ID", Store.str(card, "ID"));
        row.addProperty("APPLY_AMOUNT", amount.toPlainString());
        row.addProperty("SUCCESS_AMOUNT", "0.00");
        row.addProperty("APPLY_TIME", Store.now());
        row.addProperty("STATUS", "0");
        row.addProperty("STATUS_NAME", "待审核");
        row.addProperty("FAIL_MSG", "");
        c.store.insert("txApplies", row);
        JsonObject r = ok();
        r.addProperty("wallet", money(Store.str(w, "WALLET")).toPlainString());
        r.addProperty("signStatus", Store.str(w, "SIGN_STATUS"));
        return r;
    }

    /** A failed cash-out sent again to another card: back in review. */
    private JsonObject doAgainTxApply(Call c) {
        JsonObject apply = c.store.find("txApplies", "ID", c.str("ID"));
        if (apply == null) {
            return fail("提现记录不存在");
        }
        if (!"2".equals(Store.str(apply, "STATUS"))) {
            return fail("该提现记录无需重新提交");
        }
        JsonObject card = c.store.find("staffBanks", "ID", c.str("txStaffBankId"));
        if (card == null || "Y".equals(Store.str(card, "DEL_FLG"))) {
            return fail("请选择银行卡");
        }
        apply.addProperty("TX_STAFF_BANK_ID", Store.str(card, "ID"));
        apply.addProperty("STATUS", "0");
        apply.addProperty("STATUS_NAME", "待审核");
        apply.addProperty("FAIL_MSG", "");
        return ok();
    }

    /** The year's (YEAR) cash-outs summed per month, newest first: data [{APPLY_TIME yyyy-MM, ...}]. */
    private JsonObject staffTxApplyList(Call c) {
        String staffId = staffId(c);
        String year = c.str("YEAR");
        java.util.TreeMap<String, BigDecimal[]> months = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        for (JsonObject row : c.store.where("txApplies", "STAFF_ID", staffId)) {
            String time = Store.str(row, "APPLY_TIME");
            if (time.length() < 7 || !time.startsWith(year)) {
                continue;
            }
            BigDecimal[] sums = months.computeIfAbsent(time.substring(0, 7), k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
            sums[0] = sums[0].add(money(Store.str(row, "APPLY_AMOUNT")));
            sums[1] = sums[1].add(money(Store.str(row, "SUCCESS_AMOUNT")));
        }
        List<JsonObject> out = new ArrayList<>();
        months.forEach((month, sums) -> {
            JsonObject o = new JsonObject();
            o.addProperty("APPLY_TIME", month);
            o.addProperty("APPLY_AMOUNT", sums[0].setScale(2, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("SUCCESS_AMOUNT", sums[1].setScale(2, RoundingMode.HALF_UP).toPlainString());
            out.add(o);
        });
        JsonObject r = ok();
        r.add("data", array(out));
        return r;
    }

    /** The month's (YEAR_MONTH yyyy-MM) cash-outs (infoList, paged by page/rows) and their totals (yearMonth). */
    private JsonObject staffTxApplyByYearMonth(Call c) {
        String staffId = staffId(c);
        String month = c.str("YEAR_MONTH");
        List<JsonObject> rows = c.store.filter("txApplies", row -> staffId.equals(Store.str(row, "STAFF_ID"))
                && Store.str(row, "APPLY_TIME").startsWith(month));
        rows.sort(Store.byColumn("APPLY_TIME").reversed());
        BigDecimal applied = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        int paidCount = 0;
        for (JsonObject row : rows) {
            applied = applied.add(money(Store.str(row, "APPLY_AMOUNT")));
            paid = paid.add(money(Store.str(row, "SUCCESS_AMOUNT")));
            if ("1".equals(Store.str(row, "STATUS"))) {
                paidCount++;
            }
        }
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("rows", 20));
        List<JsonObject> info = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            JsonObject row = rows.get(i);
            JsonObject card = c.store.find("staffBanks", "ID", Store.str(row, "TX_STAFF_BANK_ID"));
            String no = Store.str(card, "CARD_NO");
            JsonObject o = new JsonObject();
            o.addProperty("ID", Store.str(row, "ID"));
            o.addProperty("APPLY_AMOUNT", Store.str(row, "APPLY_AMOUNT"));
            o.addProperty("APPLY_TIME", Store.str(row, "APPLY_TIME"));
            o.addProperty("BANK_NAME", Store.str(card, "BANK_NAME"));
            o.addProperty("CARD_NO", no.length() > 4 ? no.substring(no.length() - 4) : no);
            o.addProperty("FAIL_MSG", Store.str(row, "FAIL_MSG"));
            o.addProperty("TX_STAFF_BANK_ID", Store.str(row, "TX_STAFF_BANK_ID"));
            o.addProperty("STATUS_NAME", Store.str(row, "STATUS_NAME"));
            info.add(o);
        }
        JsonObject total = new JsonObject();
        total.addProperty("ALL_COUNT", String.valueOf(rows.size()));
        total.addProperty("APPLY_AMOUNT", applied.doubleValue());
        total.addProperty("APPLY_TIME", month);
        total.addProperty("SUCCESS_AMOUNT", paid.setScale(2, RoundingMode.HALF_UP).toPlainString());
        total.addProperty("SUCCESS_COUNT", String.valueOf(paidCount));
        JsonObject r = ok();
        r.add("infoList", array(info));
        com.google.gson.JsonArray ym = new com.google.gson.JsonArray();
        ym.add(total);
        r.add("yearMonth", ym);
        return r;
    }

    /** The staff member's income rows whose TIME starts with prefix (a year or yyyy-MM), newest first. */
    static List<JsonObject> incomes(Store store, String staffId, String prefix) {
        List<JsonObject> rows = store.filter("walletIncome", row -> staffId.equals(Store.str(row, "STAFF_ID"))
                && Store.str(row, "TIME").startsWith(prefix));
        rows.sort(Store.byColumn("TIME").reversed());
        return rows;
    }

    /** The order's amount: its consultation's PRICE, else the income itself. */
    private static BigDecimal orderMoney(Store store, JsonObject income) {
        JsonObject dz = store.find("dz", "DZ_ID", Store.str(income, "ORDER_ID"));
        return dz == null ? money(Store.str(income, "AMOUNT")) : money(Store.str(dz, "PRICE"));
    }

    private static boolean refund(JsonObject income) {
        return "2".equals(Store.str(income, "TRANS_TYPE"));
    }

    /** The year's (date yyyy) bills summed per month (rows, newest first) and for the year. */
    private JsonObject getOrderInfoByYear(Call c) {
        java.util.Map<String, BigDecimal[]> months = new java.util.LinkedHashMap<>();
        BigDecimal[] year = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject row : incomes(c.store, staffId(c), c.str("date"))) {
            BigDecimal[] m = months.computeIfAbsent(Store.str(row, "TIME").substring(0, 7),
                    k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            BigDecimal order = orderMoney(c.store, row);
            BigDecimal income = money(Store.str(row, "AMOUNT"));
            for (BigDecimal[] sums : List.of(m, year)) {
                sums[0] = refund(row) ? sums[0].subtract(order) : sums[0].add(order);
                sums[1] = refund(row) ? sums[1].subtract(income) : sums[1].add(income);
                sums[2] = refund(row) ? sums[2].add(order) : sums[2];
            }
        }
        List<JsonObject> out = new ArrayList<>();
        months.forEach((month, sums) -> out.add(bill(month, sums)));
        JsonObject r = ok();
        r.add("rows", array(out));
        r.add("year", bill(c.str("date"), year));
        return r;
    }

    private static JsonObject bill(String date, BigDecimal[] sums) {
        JsonObject o = new JsonObject();
        o.addProperty("dateMonth", date);
        o.addProperty("orderMoney", sums[0].toPlainString());
        o.addProperty("incomeMoney", sums[1].toPlainString());
        o.addProperty("refundOrderMoney", sums[2].toPlainString());
        return o;
    }

    /** The month's (date yyyy-MM) bills one by one, paged by page/rows, with their count (total). */
    private JsonObject getOrderInfo(Call c) {
        List<JsonObject> rows = incomes(c.store, staffId(c), c.str("date"));
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("rows", 20));
        JsonObject staff = c.store.find("staff", "STAFF_ID", staffId(c));
        List<JsonObject> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            JsonObject row = rows.get(i);
            JsonObject dz = c.store.find("dz", "DZ_ID", Store.str(row, "ORDER_ID"));
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("orderId", Store.str(row, "ORDER_ID"));
            o.addProperty("orderType", Store.str(row, "ORDER_TYPE"));
            o.addProperty("orderMoney", orderMoney(c.store, row).toPlainString());
            o.addProperty("incomeMoney", money(Store.str(row, "AMOUNT")).toPlainString());
            o.addProperty("transType", refund(row) ? "2" : "1");
            o.addProperty("transDate", Store.str(row, "TIME"));
            o.addProperty("locking", Store.str(row, "LOCKING"));
            o.addProperty("orderCreateTime", Store.str(dz, "CREATE_TIME"));
            o.addProperty("userName", Store.str(c.store.find("patients", "PATIENT_ID", Store.str(dz, "PATIENT_ID")), "NAME"));
            o.addProperty("docName", Store.str(staff, "STAFF_NAME"));
            o.addProperty("staffId", staffId(c));
            out.add(o);
        }
        JsonObject r = ok();
        r.add("rows", array(out));
        r.addProperty("total", String.valueOf(rows.size()));
        return r;
    }
}
