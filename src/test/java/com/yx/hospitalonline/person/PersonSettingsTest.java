/*
 * Walks one doctor through settings in a single session: clearing the cache, opening the agreement
 * page, rebinding the phone, changing the password and logging out. Each step checks the screen,
 * the toast or the backend store. The later steps depend on the earlier ones, since every login
 * after the rebind must use the new number.
 */
package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * J25: settings and account security — clear the cache, open the agreement, bind a new phone,
 * change the password and log in with the new one, log out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonSettingsTest {

    @Test
    public void cacheAgreementPhonePasswordLogout() throws Exception {
        AppHost host = PersonSupport.doctorOnPersonTab();
        host.command("tap tv_setting");
        assertEquals("SettingActivity", PersonSupport.screenName(host));

        // A one-byte file in the app's cache directory gives the clear-cache action something to
        // delete, checked afterwards with exists().
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(1);
        }
        host.command("item rv_list 3");
        // Answers the confirmation dialog that the clear-cache row opens.
        host.command("tap 确定");
        assertFalse(cached.exists());

        host.command("item rv_list 4");
        assertEquals("SCWebViewActivity", PersonSupport.screenName(host));
        for (int i = 0; i < 3 && PersonSupport.screenName(host).equals("SCWebViewActivity"); i++) {
            host.command("back"); // the page's loading dialog first
        }

        // bind a new phone with the SMS code: the login moves to it
        host.command("item rv_list 8");
        assertEquals("SetBindPhoneActivity", PersonSupport.screenName(host));
        host.command("type et_phone_num 13800000099");
        host.command("tap tv_get_sms");
        // The code typed is the one the SMS request left in the backend for user 101, so the bind
        // succeeds.
        String code = PersonSupport.col(PersonSupport.row(host, "logonAcctCodes", "USER_ID", "101"), "CODE");
        host.command("type et_sms_code " + code);
        host.command("tap btn_commit");
        assertEquals("修改绑定手机成功,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000099", PersonSupport.col(PersonSupport.row(host, "users", "USER_ID", "101"), "LOGON_ACCT"));
        assertEquals("LoginActivity", PersonSupport.screenName(host));

        // change the password, then only the new one logs in
        PersonSupport.logIn(host, "13800000099", PersonSupport.DOCTOR_PWD);
        assertEquals("MainActivity", PersonSupport.screenName(host));
        host.command("tap rb_mine");
        host.command("tap tv_setting");
        host.command("item rv_list 0");
        host.command("type et_old " + PersonSupport.DOCTOR_PWD);
        host.command("type et_new newpass1");
        host.command("tap btn_commit");
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", PersonSupport.screenName(host));
        // After the change the old password must fail, leaving the host on LoginActivity.
        PersonSupport.logIn(host, "13800000099", PersonSupport.DOCTOR_PWD);
        assertEquals("LoginActivity", PersonSupport.screenName(host));
        // The number typed in the failed attempt stays in its field, so only the password is
        // entered again.
        host.command("type et_input newpass1");
        host.command("tap tv_login");
        assertEquals("MainActivity", PersonSupport.screenName(host));

        // log out: the session ends and the login screen shows
        host.command("tap rb_mine");
        host.command("tap tv_setting");
        // A session row exists before logout, so its absence afterwards shows that logout removed
        // it.
        assertTrue(PersonSupport.row(host, "sessions", "USER_ID", "101") != null);
        host.command("tap btn_logout");
        host.command("tap 确定");
        assertEquals("LoginTwiceActivity", PersonSupport.screenName(host));
        assertTrue(PersonSupport.row(host, "sessions", "USER_ID", "101") == null);
    }
}
