/*
 * Runs one signed-out app session through four flows in a fixed order: a seeded applicant sends
 * authentication photos and a certificate for review, a nurse sends ID card photos for her wallet,
 * and the authenticated doctor views his authentication, turns a paid service off and on again,
 * and manages his signing certificate. Each step sends commands to the AppHost, then checks the
 * top screen's name, a toast or a view's text. It then reads the backend Store to confirm that the
 * change reached it. Each flow starts on the screen the previous one leaves, so the logout and
 * account switch must finish before the doctor logs in.
 */
package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J23: real-name authentication (base info, photos and certificates sent for review, the review
 * screen at the next login), the doctor's authentication and real-name information, service
 * management (net follow-up visit switched on and still on when reopened) and sign management
 * (certificate, stamp, PIN-free signing, clearing).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonAuthTest {

    @Test
    public void authenticationServicesAndCertificates() throws Exception {
        // Starting with no stored user makes the first login go to the applicant's screens rather
        // than to a remembered account.
        AppHost host = PersonAuthSupport.startSignedOut();
        // The store is read directly so that assertions check what the backend kept, not only what
        // the screens show.
        Store store = host.backend.getStore();

        // a new account: base info, then the authentication photos and certificate
        PersonSupport.logIn(host, PersonAuthSupport.APPLICANT, PersonAuthSupport.APPLICANT_PWD);
        // The applicant's base info is seeded as filled in, so committing it goes straight on to
        // the photo screen.
        assertEquals("BaseInfoActivity", PersonSupport.screenName(host));
        host.command("tap btn_commit");
        assertEquals("AuthenticationActivity", PersonSupport.screenName(host));
        // pickImage resets the gallery library's double-tap guard before each tap, so these four
        // picks in a row each open the gallery.
        PersonAuthSupport.pickImage(host, "civ_header");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        PersonAuthSupport.pickImage(host, "iv_sfz_b");
        PersonAuthSupport.pickImage(host, "iv_sfz_z");
        PersonAuthSupport.pickImage(host, "iv_zyz_1");
        // A second certificate slot appears only after the first certificate is picked, which
        // shows that the pick reached the screen.
        assertNotNull(host.find("iv_zyz_2"));
        host.command("tap btn_commit");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("AuthenticationStep2Activity", PersonSupport.screenName(host));
        assertEquals("认证审核中", ((TextView) host.find("tv_tips")).getText().toString());
        JsonObject expert = PersonAuthSupport.applicantExpert(host);
        // STATUS is "0" before the send, as the rules test asserts, and "1" after it; each
        // uploaded URL holds the backend's /files/ path.
        assertEquals("1", PersonSupport.col(expert, "STATUS"));
        assertTrue(PersonSupport.col(expert, "PHYSICIAN_CERTIFICATE_URL").contains("/files/"));
        assertTrue(PersonSupport.col(expert, "ID_CARD1_URL").contains("/files/"));
        assertTrue(PersonSupport.col(expert, "ID_CARD2_URL").contains("/files/"));
        // The half-body photo is stored on the users row as its icon, not on the experts row.
        assertTrue(PersonSupport.col(PersonSupport.row(host, "users", "LOGON_ACCT", PersonAuthSupport.APPLICANT), "ICON_URL")
                .contains("/files/"));

        // back to the login; while in review the next login shows the review screen again
        host.command("tap iv_return");
        assertEquals("LoginActivity", PersonSupport.screenName(host));
        PersonSupport.logIn(host, PersonAuthSupport.APPLICANT, PersonAuthSupport.APPLICANT_PWD);
        // While STATUS stays "1", logging in with this account opens the review screen instead of
        // the main screen.
        assertEquals("AuthenticationStep2Activity", PersonSupport.screenName(host));
        assertEquals("认证审核中", ((TextView) host.find("tv_tips")).getText().toString());
        // Going back from the review screen leaves the login form, where the next account is
        // typed.
        host.command("back");

        // real-name information for cash-outs, by the nurse whose wallet is not signed yet: ID card
        // photos sent, the wallet then waits for review; then she logs out
        host.command("type et_phone 13800000002");
        host.command("type et_input nurse123");
        host.command("tap tv_login");
        // This account belongs to two hospitals, so the login first asks which one to enter.
        host.command("tap 江城互联网医院"); // the first of her two hospitals
        host.command("tap rb_mine");
        host.command("tap tv_wdqb"); // 我的钱包
        host.command("tap tv_for_cash");
        assertEquals("FillInformationActivity", PersonSupport.screenName(host));
        // The ID number is already on the account, and the form sends it with the photos, as the
        // txStaffBase row then shows.
        assertEquals("420102199007200022", ((TextView) host.find("tv_id_card")).getText().toString());
        PersonAuthSupport.pickImage(host, "iv_sfz_z");
        PersonAuthSupport.pickImage(host, "iv_sfz_b");
        host.command("tap cb_ys");
        host.command("tap tv_submit");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("MyWalletActivity", PersonSupport.screenName(host));
        JsonObject base = PersonSupport.row(host, "txStaffBase", "STAFF_ID", "1002");
        assertEquals("420102199007200022", PersonSupport.col(base, "ID_CARD"));
        assertTrue(PersonSupport.col(base, "CARD_IMG_FRONT").contains("/files/"));
        host.command("tap tv_for_cash");
        // While that row waits for review, another cash-out attempt is refused with this toast.
        assertEquals("您的资料正在审核中，请稍后再试", ShadowToast.getTextOfLatestToast());
        host.command("back");
        host.command("tap tv_setting");
        host.command("tap btn_logout");
        host.command("tap 确定");
        // After logout the app shows a quick-login screen, so the test switches to another account
        // to get back to the password form.
        host.command("tap tv_more_login_type"); // 切换登录方式
        host.command("tap 切换其他注册账号");
        assertEquals("LoginActivity", PersonSupport.screenName(host));

        // the authenticated doctor: authentication shown from the person tab
        PersonSupport.logIn(host, PersonSupport.DOCTOR, PersonSupport.DOCTOR_PWD);
        assertEquals("MainActivity", PersonSupport.screenName(host));
        host.command("tap rb_mine");
        // The doctor's seeded account is already authenticated, so the person tab labels it so and
        // opens the read-only authentication details.
        assertEquals("已认证", ((TextView) host.find("tv_authentication")).getText().toString());
        host.command("tap tv_authentication");
        assertEquals("AuthActivity", PersonSupport.screenName(host));
        assertEquals("张伟", ((TextView) host.find("tv_name")).getText().toString());
        assertEquals("420102198503150011", ((TextView) host.find("tv_id_num")).getText().toString());
        assertEquals("110420100001234", ((TextView) host.find("tv_zyzsbm")).getText().toString());
        host.command("back");

        // service management: switch the net follow-up visit off, then on at 20 yuan; it stays on
        host.command("item rv_person_view 0");
        assertEquals("ServiceManageActivity", PersonSupport.screenName(host));
        host.command("tap rl_net_service");
        // The service starts switched on, so this tap turns it off, and after the save the list
        // shows it as not opened.
        host.command("tap sb_switch");
        host.command("tap tv_title_right");
        assertEquals("暂未开通", ((TextView) host.find("tv_status1")).getText().toString());
        host.command("tap rl_net_service");
        assertEquals("NetReferralActivity", PersonSupport.screenName(host));
        // Reopening shows the switch off, so the off state was saved and not just shown.
        assertFalse(((CompoundButton) host.find("sb_switch")).isChecked());
        host.command("tap sb_switch");
        host.command("tap rl_price");
        // The price picker's row at position 2 is the 20 yuan choice, as the label checked next
        // confirms.
        host.command("item view_recycler 2");
        host.command("tap tv_select_confirm");
        assertEquals("20元/次", ((TextView) host.find("tv_status")).getText().toString());
        host.command("tap tv_title_right");
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertEquals("ServiceManageActivity", PersonSupport.screenName(host));
        assertEquals("已开通", ((TextView) host.find("tv_status1")).getText().toString());
        JsonObject rate = store.find("consultRates", "RATES_ID", "703");
        // The saved rate row keeps STATUS "C" and takes the chosen price.
        assertEquals("C", PersonSupport.col(rate, "STATUS"));
        assertEquals(20.0, rate.get("RATES_PRICE").getAsDouble(), 0.001);
        host.command("tap rl_net_service");
        assertTrue(((CompoundButton) host.find("sb_switch")).isChecked());
        // On reopen the price is formatted from the stored double, so it reads "20.0" where the
        // picker showed "20".
        assertEquals("20.0元/次", ((TextView) host.find("tv_status")).getText().toString());
        host.command("back");
        host.command("back");

        // sign management: download the certificate, draw the stamp, see them, sign without PIN, clear
        host.command("tap tv_setting");
        // The settings row at position 2 opens sign management, which asks for storage permission
        // first.
        host.command("item rv_list 2");
        host.command("allow"); // the storage prompt it opens with
        assertEquals("SignManagerActivity", PersonSupport.screenName(host));
        host.command("tap rl_no_cer");
        assertEquals("证书下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.find("ll_has_cer").getVisibility());
        host.command("tap rl_no_tp");
        // Drawing the stamp uploads it, and the stamp path kept for the user points to the
        // backend's files.
        assertTrue(UserUtilsKt.getStamp().contains("/files/"));
        host.command("back");
        // Reopening sign management is needed before the stamp row leads to the stamp view.
        host.command("item rv_list 2");
        host.command("tap rl_my_stamp");
        assertEquals("ShowCertActivity", PersonSupport.screenName(host));
        assertNotNull(((ImageView) host.find("iv_cert")).getDrawable());
        host.command("back");
        host.command("tap rl_my_cer"); // 证书管理: the certificate it holds
        // The downloaded certificate's holder is the doctor's login account.
        assertTrue(host.screen(), host.screen().contains("证书持有人：13800000001"));
        host.command("tap 确定");
        // Turning on PIN-free signing asks for confirmation; the toast gives its seven-day
        // validity.
        host.command("tap sb_switch");
        host.command("tap tv_select_confirm");
        assertEquals("设置免密签名成功，有效期7天", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) host.find("sb_switch")).isChecked());
        // Clearing the local certificate returns to settings, and reopening shows the download row
        // again with no certificate block.
        host.command("tap rl_clear_cer");
        host.command("tap 确定");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清除本地证书操作成功"));
        assertEquals("SettingActivity", PersonSupport.screenName(host));
        host.command("item rv_list 2");
        assertNotNull(host.find("rl_no_cer"));
        assertEquals(null, host.find("ll_has_cer"));
    }
}
