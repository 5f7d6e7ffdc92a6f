package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The checks under J23: what the authentication needs before it is sent, the ID number the
 * real-name information needs, and services the hospital does not let doctors set.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonAuthRulesTest {

    /**
     * The authentication is sent only with the half-body photo, both ID card sides and a
     * certificate; a refused review shows at the next login.
     */
    @Test
    public void authenticationNeedsEveryPhoto() throws Exception {
        AppHost host = PersonAuthSupport.startSignedOut();
        PersonSupport.logIn(host, PersonAuthSupport.APPLICANT, PersonAuthSupport.APPLICANT_PWD);
        host.command("tap btn_commit");
        assertEquals("AuthenticationActivity", PersonSupport.screenName(host));

        host.command("tap btn_commit");
        assertEquals("请上传白大褂半身照", ShadowToast.getTextOfLatestToast());
        PersonAuthSupport.pickImage(host, "civ_header");
        host.command("tap btn_commit");
        assertEquals("请添加身份证人像面", ShadowToast.getTextOfLatestToast());
        PersonAuthSupport.pickImage(host, "iv_sfz_b");
        host.command("tap btn_commit");
        assertEquals("请添加身份证国徽面", ShadowToast.getTextOfLatestToast());
        PersonAuthSupport.pickImage(host, "iv_sfz_z");
        // a removed certificate counts as none
        PersonAuthSupport.pickImage(host, "iv_zyz_1");
        host.command("tap iv_zyz_1_d");
        host.command("tap btn_commit");
        assertEquals("请添加执业证", ShadowToast.getTextOfLatestToast());
        assertEquals("AuthenticationActivity", PersonSupport.screenName(host));
        assertEquals("0", PersonSupport.col(PersonAuthSupport.applicantExpert(host), "STATUS"));

        // an account whose review the hospital refused: its login shows the failure and its reason
        host.command("back");
        host.command("back");
        assertEquals("LoginActivity", PersonSupport.screenName(host));
        host.command("type et_phone " + PersonAuthSupport.REFUSED);
        host.command("type et_input " + PersonAuthSupport.APPLICANT_PWD);
        host.command("tap tv_login");
        assertEquals("AuthenticationStep2Activity", PersonSupport.screenName(host));
        assertEquals("认证审核失败", ((TextView) host.find("tv_tips")).getText().toString());
        assertTrue(((TextView) host.find("tv_reason")).getText().toString().startsWith("原因："));
    }

    /**
     * Real-name information: the agreement, both ID card photos, and an ID number on the account;
     * and a service the hospital keeps closed to doctors can't be changed.
     */
    @Test
    public void realNameNeedsIdNumberAndServicesNeedHospitalLeave() throws Exception {
        AppHost host = PersonAuthSupport.startSignedOut();
        Store store = host.backend.getStore();
        // the seeded community doctor: no ID number on file, wallet not signed, services closed by the hospital
        PersonSupport.logIn(host, "13800000005", PersonSupport.DOCTOR_PWD);
        host.command("tap rb_mine");

        host.command("tap tv_service_wallet");
        host.command("tap tv_for_cash");
        assertEquals("FillInformationActivity", PersonSupport.screenName(host));
        host.command("tap tv_submit");
        assertEquals("请仔细阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        host.command("tap cb_ys");
        PersonAuthSupport.pickImage(host, "iv_sfz_z");
        host.command("tap tv_submit");
        assertEquals("请上传身份证", ShadowToast.getTextOfLatestToast());
        PersonAuthSupport.pickImage(host, "iv_sfz_b");
        host.command("tap tv_submit");
        assertEquals("身份证号异常，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertTrue(store.table("txStaffBase").isEmpty());
        assertEquals("0", PersonSupport.col(store.find("wallets", "STAFF_ID", "1005"), "SIGN_STATUS"));
        host.command("back");
        host.command("back");

        // the hospital does not allow doctors to set the service: a notice instead of the price, and no save
        host.command("item rv_person_view 0");
        host.command("tap rl_net_service");
        host.command("tap rl_price");
        assertNotNull(host.find("tv_btn"));
        host.command("tap tv_btn");
        host.command("tap sb_switch");
        host.command("tap tv_title_right");
        assertNotNull(host.find("tv_btn"));
        host.command("tap tv_btn");
        assertEquals("NetReferralActivity", PersonSupport.screenName(host));
        assertEquals("C", PersonSupport.col(store.find("consultRates", "RATES_ID", "705"), "STATUS"));
    }
}
