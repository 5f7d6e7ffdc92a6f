package com.yx.hospitalonline.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner.AppHost;
import com.yx.hospitalonline.backend.BackendService;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.utils.UserUtilsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Steps of the authentication, certificate and service tests: an applicant account, picking a photo. */
final class PersonAuthSupport {

    static final String APPLICANT = "13700000021";
    static final String APPLICANT_PWD = "apply123";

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

    /**
     * A registered account whose base info (name, hospital, department, title) is filled in and
     * not yet sent for review, as the registration screens leave it.
     */
    static void addApplicant(Store store) {
        String userId = store.nextId("users", "USER_ID");
        JsonObject user = new JsonObject();
        user.addProperty("USER_ID", userId);
        user.addProperty("LOGON_ACCT", APPLICANT);
        user.addProperty("MOBILE", APPLICANT);
        user.addProperty("MD5_LOGON_PWD", BackendService.md5(APPLICANT_PWD));
        user.addProperty("USER_TYPE_ID", "3");
        user.addProperty("USER_UNIQUE_ID", "applicant-" + userId);
        user.addProperty("NAME_CN", "王磊");
        user.addProperty("USER_STATUS", "1");
        store.insert("users", user);
        JsonObject expert = new JsonObject();
        expert.addProperty("EXPERT_ID", store.nextId("experts", "EXPERT_ID"));
        expert.addProperty("AMS_USER_ID", userId);
        expert.addProperty("LOGIN_ACCT", APPLICANT);
        expert.addProperty("MOBILE", APPLICANT);
        expert.addProperty("NAME_CN", "王磊");
        expert.addProperty("ORG_ID", "1");
        expert.addProperty("ORG_NAME", "江城互联网医院");
        expert.addProperty("DEP", "心血管内科");
        expert.addProperty("JOB_TITLE", "主治医师");
        expert.addProperty("STATUS", "0");
        store.insert("experts", expert);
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
