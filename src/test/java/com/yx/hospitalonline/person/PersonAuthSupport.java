package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.utils.UserUtilsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Steps of the authentication, certificate and service tests: the seeded applicant (base info
 * filled in, not yet sent for review, as the registration screens leave it), picking a photo.
 */
final class PersonAuthSupport {

    static final String APPLICANT = "13700000021";
    static final String APPLICANT_PWD = "apply123";
    /** A seeded account whose authentication the hospital refused (same password). */
    static final String REFUSED = "13700000022";

    private PersonAuthSupport() {
    }

    /** The app started with no stored user, on the login screen; nobody logged in yet. */
    static AppHost startSignedOut() throws Exception {
        UserUtilsKt.clearUser();
        SPUtil.getInstance().putString("USER_ACCOUNT", "");
        AppHost host = AppHost.start();
        host.waitIdle();
        return host;
    }

    static JsonObject applicantExpert(AppHost host) {
        return host.backend.getStore().find("experts", "LOGIN_ACCT", APPLICANT);
    }

    /** Taps the picture view and picks a small picture file in the gallery. */
    static void pickImage(AppHost host, String viewId) throws Exception {
        Activity caller = host.top();
        // the library ignores a second gallery within 800 ms of the last (a double tap); these
        // picks are separate taps
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        host.command("tap " + viewId);
        host.command("allow"); // the gallery asks for storage the first time
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        host.command("pick " + f);
        assertEquals(caller, host.top());
    }
}
