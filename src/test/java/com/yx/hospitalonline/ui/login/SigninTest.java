package com.yx.hospitalonline.ui.login;

import static com.yx.hospitalonline.ui.login.SigninSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.pharmacist.YSMainActivity;
import com.yx.hospitalonline.ui.WelcomeActivity;
import com.yx.hospitalonline.ui.person.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in jobs J1 (start routing), J2 (log in, register, base info) and J3 (second login). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SigninTest {

    /** J1: a stored doctor, a stored pharmacist and a remembered account each start their screen. */
    @Test
    public void startRoutesByStoredUser() throws Exception {
        storeUser("101", DOCTOR_UID, "1");
        AppRunner.AppHost host = start();
        assertEquals(MainActivity.class, host.top().getClass());
        host.close();

        storeUser("103", PHARMACIST_UID, "4");
        host = start();
        host.command("allow"); // the storage prompt it opens with
        assertEquals(YSMainActivity.class, host.top().getClass());
        host.backend.stop();

        rememberAccount(DOCTOR, DOCTOR_UID);
        host = start();
        assertEquals(LoginTwiceActivity.class, host.top().getClass());
        assertEquals("138****0001", text(host, "tv_login_account"));
    }

    /** J2: after the agreements, account and password log the doctor in and store the user. */
    @Test
    public void passwordLogin() throws Exception {
        AppRunner.AppHost host = start();
        agree(host);
        host.command("type et_phone " + DOCTOR);
        host.command("type et_input " + DOCTOR_PWD);
        host.command("tap tv_login");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("101", storedUser().getUSER_ID());
        assertEquals(DOCTOR, SPUtil.getInstance().getString("USER_ACCOUNT"));
    }

    /** J2: the SMS code the stand-in sent logs the doctor in. */
    @Test
    public void smsCodeLogin() throws Exception {
        AppRunner.AppHost host = start();
        agree(host);
        host.command("tap ll_login_by_code_title");
        host.command("type et_phone " + DOCTOR);
        host.command("tap tv_verify_code");
        host.command("type et_input_code " + smsCode(host, DOCTOR));
        host.command("tap tv_login");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("101", storedUser().getUSER_ID());
    }

    /** J2: an account of two hospitals picks one in OrgSelectPopView and logs in there. */
    @Test
    public void chooseHospitalAtLogin() throws Exception {
        AppRunner.AppHost host = start();
        agree(host);
        host.command("type et_phone 13800000002");
        host.command("type et_input nurse123");
        host.command("tap tv_login");
        assertNotNull(host.find("东湖社区卫生服务中心"));
        host.command("item view_recycler 1");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("2", storedUser().getORG_ID());
        assertEquals("1012", storedUser().getSTAFF_ID());
    }

    /**
     * J2: a new account registers with an SMS code, fills the base info (name typed in, hospital
     * searched for and chosen in SearchHospitalActivity, department, title) and goes on to authentication; logging
     * in again brings the saved base info back.
     */
    @Test
    public void registerAndFillBaseInfo() throws Exception {
        String phone = "13700000009";
        AppRunner.AppHost host = start();
        agree(host);
        host.command("tap tv_register");
        host.command("type et_phone " + phone);
        host.command("tap tv_verify_code");
        host.command("type et_input_code 000000"); // not the code sent: nobody is registered
        host.command("type et_r_input_p1 newpass1");
        host.command("tap tv_login");
        assertEquals("验证码错误", toast());
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNull(host.backend.getStore().find("experts", "LOGIN_ACCT", phone));
        host.command("type et_input_code " + smsCode(host, phone));
        host.command("tap tv_login");
        assertEquals(BaseInfoActivity.class, host.top().getClass());

        host.command("tap rl_p1");
        host.command("type et_input 赵强");
        host.command("tap tv_title_right");
        assertEquals("赵强", text(host, "tv_name"));
        host.command("tap rl_p2");
        assertEquals(SearchHospitalActivity.class, host.top().getClass());
        host.command("type edit_search 江城");
        host.command("key edit_search");
        assertNull(host.find("东湖社区卫生服务中心"));
        host.command("item rv_recycler_view 1"); // 0 is the "type it in" header
        assertEquals("江城互联网医院", text(host, "tv_hospital_name"));
        host.command("tap rl_p3");
        host.command("item rv_right_view 0");
        assertEquals("心血管内科", text(host, "tv_ks_name"));
        host.command("tap rl_p4");
        host.command("item view_recycler 0");
        host.command("tap tv_select_confirm");
        assertEquals("主任医师", text(host, "tv_zc"));
        host.command("tap btn_commit");
        assertEquals(AuthenticationActivity.class, host.top().getClass());

        JsonObject expert = host.backend.getStore().find("experts", "LOGIN_ACCT", phone);
        assertEquals("赵强", Store.str(expert, "NAME_CN"));
        assertEquals("1", Store.str(expert, "ORG_ID"));
        assertEquals("心血管内科", Store.str(expert, "DEP"));
        assertEquals("主任医师", Store.str(expert, "JOB_TITLE"));

        // Not yet a staff member: logging in again opens the base info with what was saved.
        host.command("back");
        host.command("back");
        host.command("tap iv_back");
        host.command("type et_input newpass1");
        host.command("tap tv_login");
        assertEquals(BaseInfoActivity.class, host.top().getClass());
        assertEquals("赵强", text(host, "tv_name"));
        assertEquals("江城互联网医院", text(host, "tv_hospital_name"));
    }

    /** J3: the remembered account logs in again with its password. */
    @Test
    public void secondLoginWithPassword() throws Exception {
        rememberAccount(DOCTOR, DOCTOR_UID);
        AppRunner.AppHost host = start();
        host.command("tap cb_ys");
        host.command("type et_input " + DOCTOR_PWD);
        host.command("tap btn_login");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("101", storedUser().getUSER_ID());
    }

    /** J3: fingerprint login: a finger that does not match is refused, the enrolled one logs in. */
    @Test
    public void fingerprintLogin() throws Exception {
        rememberAccount(DOCTOR, DOCTOR_UID);
        AppRunner.AppHost host = start();
        host.command("tap cb_ys");
        host.command("tap tv_more_login_type");
        host.command("item view_recycler 2"); // 刷脸登录
        assertEquals("刷脸登录", text(host, "btn_login"));
        host.command("tap btn_login");
        host.command("finger other");
        assertEquals("指纹不匹配", text(host, "tv_fingerprint_tip_content"));
        host.command("finger");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("101", storedUser().getUSER_ID());
        assertTrue(SPUtil.getInstance().getBoolean("sp_had_open_fingerprint_login"));
    }

    /**
     * The code's own messages at login: agreements not accepted, empty account, empty password,
     * wrong password, unknown account (password and SMS code), wrong SMS code, no stand-in.
     */
    @Test
    public void loginErrorsShowTheCodesMessages() throws Exception {
        AppRunner.AppHost host = start();
        host.command("tap tv_login");
        assertEquals("请仔细阅读并同意相关协议与政策", toast());
        agree(host);
        host.command("tap tv_login");
        assertEquals("请输入账号", toast());
        host.command("type et_phone " + DOCTOR);
        host.command("tap tv_login");
        assertEquals("请输入密码", toast());
        host.command("type et_input wrong99");
        host.command("tap tv_login");
        assertEquals("登录失败，用户不存在或密码错误", toast());
        host.command("type et_phone 13711112222");
        host.command("type et_input " + DOCTOR_PWD);
        host.command("tap tv_login");
        assertEquals("登录失败，用户不存在或密码错误", toast());

        host.command("tap ll_login_by_code_title");
        host.command("tap tv_verify_code");
        assertEquals("该用户尚未注册", toast());
        host.command("type et_phone " + DOCTOR);
        host.command("tap tv_verify_code");
        host.command("type et_input_code 000000");
        host.command("tap tv_login");
        assertEquals("验证码错误", toast());
        assertEquals(LoginActivity.class, host.top().getClass());

        host.backend.stop();
        host.command("tap ll_login_by_psw_title");
        host.command("tap tv_login");
        assertEquals("网络异常，请检查网络后重试", toast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    /** Second login: agreements, empty and wrong password show the code's messages. */
    @Test
    public void secondLoginErrors() throws Exception {
        rememberAccount(DOCTOR, DOCTOR_UID);
        AppRunner.AppHost host = start();
        host.command("tap btn_login");
        assertEquals("请仔细阅读并同意相关协议与政策", toast());
        host.command("tap cb_ys");
        host.command("tap btn_login");
        assertEquals("请输入密码", toast());
        host.command("type et_input wrong99");
        host.command("tap btn_login");
        assertEquals("登录失败，用户不存在或密码错误", toast());
        assertEquals(LoginTwiceActivity.class, host.top().getClass());
    }

    /** A stored user and no stand-in listening: the start screen shows the network message and keeps the user. */
    @Test
    public void startWithoutStandInShowsNetworkMessage() {
        AppRunner.AppHost host = start();
        host.backend.stop();
        storeUser("101", DOCTOR_UID, "1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        host.waitIdle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(hasText(dialog.getWindow().getDecorView(), "网络异常，请检查网络后重试"));
        assertEquals("101", storedUser().getUSER_ID());
    }
}
