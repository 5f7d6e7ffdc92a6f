package com.yx.hospitalonline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.pharmacist.YSMainActivity;
import com.yx.hospitalonline.ui.tab.MessageTabFragment;
import com.yx.hospitalonline.ui.tab.PatientFragment2;
import com.yx.hospitalonline.ui.tab.PersonFragment;
import com.yx.hospitalonline.ui.tab.WorkBenchFragment;
import com.yx.hospitalonline.utils.TabUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J4: the doctor's main shell, its four tabs and the update offered by the version check. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainShellTest {

    @Test
    public void doctorSwitchesBetweenTheFourTabs() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        assertEquals(MainActivity.class, host.top().getClass());
        FragmentManager fm = ((FragmentActivity) host.top()).getSupportFragmentManager();
        assertShown(fm, MessageTabFragment.class);
        assertNotNull(host.find("edit_search"));

        host.command("tap rb_work");
        assertShown(fm, WorkBenchFragment.class);
        host.command("tap rb_patient");
        assertShown(fm, PatientFragment2.class);
        host.command("tap rb_mine");
        assertShown(fm, PersonFragment.class);
        host.command("tap rb_message");
        assertShown(fm, MessageTabFragment.class);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    /** The pharmacist's main screen: its two tabs switch. */
    @Test
    public void pharmacistMainScreenSwitchesTabs() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signIn("13800000003", "pharm123");
        host.command("back"); // the storage prompt it opens with
        assertEquals(YSMainActivity.class, host.top().getClass());
        FragmentManager fm = ((FragmentActivity) host.top()).getSupportFragmentManager();
        host.command("tap rb_mine");
        assertFalse(fm.findFragmentByTag(TabUtils.YSFragmentTab.MINE.getTag()).isHidden());
        host.command("tap rb_message");
        assertFalse(fm.findFragmentByTag(TabUtils.YSFragmentTab.HOEM.getTag()).isHidden());
        assertTrue(fm.findFragmentByTag(TabUtils.YSFragmentTab.MINE.getTag()).isHidden());
    }

    /** A newer version on the server is offered on the main screen and downloads from its url. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        AppRunner.AppHost host = MainTestSupport.start();
        String url = upload(host, "hospital-online-5.5.0.apk", new byte[4096]);
        JsonObject v = host.backend.getStore().table("versions").get(0);
        v.addProperty("VER_VALUE", "55");
        v.addProperty("VER_NAME", "5.5.0");
        v.addProperty("VER_URL", url);
        v.addProperty("REMARK", "修复已知问题");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The check runs when the main screen is made.
        MainTestSupport.logIn(host, "13800000001", "doctor123");
        assertEquals(MainActivity.class, host.top().getClass());
        assertNotNull(host.find("软件更新 V5.5.0"));
        assertNotNull(host.find("修复已知问题"));
        host.command("tap 立即更新");
        for (int i = 0; i < 20 && host.find("下载完成") == null; i++) host.waitIdle();
        assertNotNull(host.find("下载完成"));
        assertNotNull(host.find("立即安装"));
    }

    static void assertShown(FragmentManager fm, Class<?> shown) {
        for (TabUtils.FragmentTab tab : TabUtils.FragmentTab.values()) {
            Fragment f = fm.findFragmentByTag(tab.getTag());
            if (tab.getCls() == shown) {
                assertNotNull(tab.getTag(), f);
                assertFalse(tab.getTag(), f.isHidden());
            } else {
                assertTrue(tab.getTag(), f == null || f.isHidden());
            }
        }
    }

    /** Puts a file on the backend stand-in as the app's uploads do; returns its url. */
    static String upload(AppRunner.AppHost host, String name, byte[] bytes) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "apk")
                .addFormDataPart("file", name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(host.backend.getBaseUrl() + "upload").post(body).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().get("url").getAsString();
        }
    }
}
