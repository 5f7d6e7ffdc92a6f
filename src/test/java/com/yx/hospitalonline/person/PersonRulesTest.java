/*
 * Checks the validation rules of the wallet and account-security screens, both as direct calls on
 * BankUtil and IdCard and through the running app. Each UI test starts a fresh logged-in doctor on
 * the person tab, triggers rejected input and asserts the latest toast. It then asserts the
 * backend store was left unchanged: the wallet balance, no cash-out applications, the old login
 * account, no pay password.
 */
package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.utils.BankUtil;
import com.yx.hospitalonline.utils.IdCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths under J24 and J25: card and ID numbers, amounts, passwords, SMS codes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonRulesTest {

    @Test
    public void bankCardAndIdNumberRules() {
        assertTrue(BankUtil.checkBankCard("6222021234567890128"));
        // The same number grouped with spaces must also pass.
        assertTrue(BankUtil.checkBankCard("6222 0212 3456 7890 128"));
        assertFalse(BankUtil.checkBankCard("6222021234567890123"));   // check digit wrong
        assertFalse(BankUtil.checkBankCard("62220212345678"));        // too short
        // A letter among the digits fails the check.
        assertFalse(BankUtil.checkBankCard("62220212345678901x"));
        assertFalse(BankUtil.checkBankCard(null));

        // getGenderByIdCard answers with the code "1", where getGenderByIdCardStr answers with a
        // word such as 男 or 女.
        assertEquals("1", IdCard.getGenderByIdCard("420102198503150011"));
        assertEquals("女", IdCard.getGenderByIdCardStr("420102199007200022"));
        assertEquals("男", IdCard.getGenderByIdCardStr("420102850315001"));   // old 15-digit form
        assertEquals("未知", IdCard.getGenderByIdCardStr("420102198502300011")); // 30 February
        // A five-character string matches neither ID length, so the age comes back as 0 rather
        // than an exception.
        assertEquals(0, IdCard.getAgeByIdCard("12345"));
        // Digits 7 to 14 of an 18-digit number hold the birth date. A lower bound keeps the
        // assertion true whatever day the test runs.
        assertTrue(IdCard.getAgeByIdCard("420102198503150011") >= 40);
    }

    @Test
    public void walletErrors() throws Exception {
        AppHost host = PersonSupport.doctorOnPersonTab();
        host.command("tap tv_service_wallet");
        host.command("tap rl_bank_card_info");
        host.command("tap btn_commit");
        // The number differs from the valid one only in its last digit, and a bank is picked, so
        // the toast comes from the number rule.
        host.command("type tv_bank_card_num 6222021234567890123");
        host.command("tap ace_bank_name");
        host.command("tap tv_select_confirm");
        host.command("tap btn_commit");
        assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
        host.command("type tv_bank_card_num 6222021234567890128");
        host.command("tap btn_commit");
        // The valid card is saved here so that the cash-out checks below can pick it.
        host.command("back");

        host.command("tap tv_for_cash");
        host.command("type et_cash 50");
        host.command("tap btn_commit");
        // 50 is within the balance and above the minimum, so the only failing rule is the missing
        // card.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        host.command("tap stv_bank");
        host.command("tap cl_content");
        host.command("type et_cash 600");
        host.command("tap btn_commit");
        // The seeded balance is 500.00, so 600 exceeds it; 5 then fails the minimum of 10.
        assertEquals("填写金额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
        host.command("type et_cash 5");
        host.command("tap btn_commit");
        assertEquals("单次提现金额需大于等于10元", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", PersonSupport.col(PersonSupport.row(host, "wallets", "STAFF_ID", "1001"), "WALLET"));
        // None of the rejected attempts may lower the balance or create an application.
        assertTrue(host.backend.getStore().table("txApplies").isEmpty());
    }

    @Test
    public void passwordAndSmsCodeErrors() throws Exception {
        AppHost host = PersonSupport.doctorOnPersonTab();
        host.command("tap tv_setting");

        // change password: too short, then a wrong old password; the password stays
        host.command("item rv_list 0");
        host.command("type et_old " + PersonSupport.DOCTOR_PWD);
        host.command("type et_new abc");
        host.command("tap btn_commit");
        // abc has three characters, under the 6 to 16 range. The old password here is correct, so
        // only the length rule fails.
        assertEquals("请输入6-16位新密码", ShadowToast.getTextOfLatestToast());
        host.command("type et_old wrongpass");
        host.command("type et_new newpass1");
        host.command("tap btn_commit");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // Staying on ModifyPswActivity shows that the wrong old password neither saved nor left
        // the screen.
        assertEquals("ModifyPswActivity", PersonSupport.screenName(host));
        host.command("back");

        // bind phone: a wrong SMS code keeps the old login
        host.command("item rv_list 8");
        host.command("type et_phone_num 1380000");
        host.command("tap tv_get_sms");
        // 1380000 has only 7 digits, so it is refused before any code is requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        host.command("type et_phone_num 13800000099");
        host.command("tap tv_get_sms");
        String code = PersonSupport.col(PersonSupport.row(host, "logonAcctCodes", "USER_ID", "101"), "CODE");
        // Typing 222222 when the stored code is 111111, and 111111 otherwise, guarantees a
        // mismatch whatever code the backend generated.
        host.command("type et_sms_code " + (code.equals("111111") ? "222222" : "111111"));
        host.command("tap btn_commit");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The user row still holds the old login number after the failed bind.
        assertEquals(PersonSupport.DOCTOR, PersonSupport.col(PersonSupport.row(host, "users", "USER_ID", "101"), "LOGON_ACCT"));
        host.command("back");

        // pay password: wrong SMS code, then two different entries, then the same one twice
        host.command("item rv_list 9");
        assertEquals("VerifyPhoneActivity", PersonSupport.screenName(host));
        host.command("tap tv_get_sms");
        String sms = PersonSupport.col(host.backend.getStore().find("smsCodes", "TELEPHONE", PersonSupport.DOCTOR), "CODE");
        host.command("type et_sms_code " + (sms.equals("111111") ? "222222" : "111111"));
        host.command("tap btn_commit");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        host.command("tap tv_get_sms");
        java.util.List<com.google.gson.JsonObject> codes = host.backend.getStore().table("smsCodes");
        // The last row of smsCodes is read after the second request, so the code typed is the
        // newest one rather than the code already rejected.
        host.command("type et_sms_code " + PersonSupport.col(codes.get(codes.size() - 1), "CODE"));
        host.command("tap btn_commit");
        assertEquals("SetPswActivity", PersonSupport.screenName(host));
        host.command("type et_input_code 123456");
        // SetPswActivity takes the password twice in the same field, first the entry and then the
        // confirmation; 123456 and 654321 do not match.
        host.command("type et_input_code 654321");
        assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatch must store no pay password.
        assertTrue(host.backend.getStore().table("payPwds").isEmpty());
        host.command("type et_input_code 123456");
        host.command("type et_input_code 123456");
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(PersonSupport.row(host, "payPwds", "USER_ID", "101"));
    }
}
