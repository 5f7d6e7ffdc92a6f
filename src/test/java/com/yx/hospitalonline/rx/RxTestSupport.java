package com.yx.hospitalonline.rx;

import com.yx.hospitalonline.AppRunner;

/** Shared steps of the prescribing tests: sign in through LoginActivity. */
final class RxTestSupport {
    private RxTestSupport() {
    }

    /** Starts the app and logs in through LoginActivity with the account and password. */
    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        if (host.find("ll_ys") == null) host.command("back"); // the first-start agreement dialog
        host.command("tap ll_ys");
        host.command("type et_phone " + phone);
        host.command("type et_input " + password);
        host.command("tap tv_login");
        host.waitIdle();
        return host;
    }

    static AppRunner.AppHost signInDoctor() throws Exception {
        return signIn("13800000001", "doctor123");
    }

    static AppRunner.AppHost signInPharmacist() throws Exception {
        return signIn("13800000003", "pharm123");
    }
}
