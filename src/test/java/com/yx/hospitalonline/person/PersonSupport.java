package com.yx.hospitalonline.person;

import com.google.gson.JsonObject;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.utils.UserUtilsKt;

/** Shared steps of the person-tab tests: sign in through the login screen, open the person tab. */
final class PersonSupport {

    static final String DOCTOR = "13800000001";
    static final String DOCTOR_PWD = "doctor123";

    private PersonSupport() {
    }

    /** Starts the app with no stored user and logs in on LoginActivity. */
    static AppHost start(String account, String password) throws Exception {
        UserUtilsKt.clearUser();
        SPUtil.getInstance().putString("USER_ACCOUNT", "");
        AppHost host = AppHost.start();
        host.waitIdle();
        logIn(host, account, password);
        return host;
    }

    /** Agrees to the terms (the first-start dialog, else the check box) and logs in. */
    static void logIn(AppHost host, String account, String password) throws Exception {
        if (host.find("tv_ok") != null) {
            host.command("tap tv_ok");
        } else {
            host.command("tap ll_ys");
        }
        host.command("type et_phone " + account);
        host.command("type et_input " + password);
        host.command("tap tv_login");
    }

    /** Logged-in doctor on the person tab ("我的"). */
    static AppHost doctorOnPersonTab() throws Exception {
        AppHost host = start(DOCTOR, DOCTOR_PWD);
        host.command("tap rb_mine");
        return host;
    }

    static JsonObject row(AppHost host, String table, String column, String value) {
        return host.backend.getStore().find(table, column, value);
    }

    static String col(JsonObject row, String column) {
        return Store.str(row, column);
    }

    static String screenName(AppHost host) {
        return host.top() == null ? "" : host.top().getClass().getSimpleName();
    }
}
