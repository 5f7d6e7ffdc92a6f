package com.yx.hospitalonline.ui.login;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.utils.LoginUtil;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Steps shared by the sign-in tests (seed accounts of stubs/backend/seed.json). */
final class SigninSupport {
    static final String DOCTOR = "13800000001";
    static final String DOCTOR_PWD = "doctor123";
    static final String DOCTOR_UID = "18b35f1ba9f24008875ee70e3728adbd";
    static final String PHARMACIST_UID = "572ac6ab0c374dba82d9ad2860b031c1";

    private SigninSupport() {
    }

    /** Starts the app from its launcher (with a fresh backend stand-in) and waits until idle. */
    static AppRunner.AppHost start() {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        return host;
    }

    /**
     * Accepts the agreements: in the first-start dialog of LoginActivity (同意), or, once accepted
     * in this process (the library's preferences keep it), with the check box below the form.
     */
    static void agree(AppRunner.AppHost host) throws Exception {
        assertNotNull("login screen", host.find("tv_login"));
        host.command(host.find("同意") != null ? "tap 同意" : "tap ll_ys");
    }

    /** The user as LoginUtil's chain stores it (saveUser): id, device id and role. */
    static void storeUser(String userId, String uniqueId, String expertType) {
        JsonObject u = new JsonObject();
        u.addProperty("USER_ID", userId);
        u.addProperty("USER_UNIQUE_ID", uniqueId);
        u.addProperty("EXPERT_TYPE", expertType);
        UserUtilsKt.saveUser(new Gson().fromJson(u, StaffInfoResult.StaffInfoBean.class));
    }

    /** The remembered account (LoginUtil.saveA_P), with no stored user. */
    static void rememberAccount(String account, String uniqueId) {
        UserUtilsKt.clearUser();
        LoginUtil.INSTANCE.saveA_P(uniqueId, account, "");
    }

    static StaffInfoResult.StaffInfoBean storedUser() {
        return UserUtilsKt.getUser();
    }

    /** The last SMS code the stand-in made for the phone. */
    static String smsCode(AppRunner.AppHost host, String phone) {
        List<JsonObject> rows = host.backend.getStore().where("smsCodes", "TELEPHONE", phone);
        return Store.str(rows.get(rows.size() - 1), "CODE");
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    static String text(AppRunner.AppHost host, String id) {
        View v = host.find(id);
        assertNotNull(id, v);
        return ((TextView) v).getText().toString();
    }

    /** Whether a visible text view under v shows the text. */
    static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
