/*
 * Checks edge rules of the main screen, each test starting its own host and changing backend or
 * push state before login. The first test seeds an empty IM token and a version row with an empty
 * url. It then expects a toast for each, no update dialog, and only a warning from one back press.
 * The second fakes a sign-in elsewhere and checks that logging out clears the user and the IM
 * connection, so the next account sees only its own chats. The third sends a Huawei push-state
 * broadcast before login, which sets the receiver's static needUpdate flag, and expects the main
 * screen to clear it.
 */
package com.yx.hospitalonline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.receiver.SealNotificationReceiver;
import com.yx.hospitalonline.ui.login.LoginActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.IMStore;
import io.rong.push.notification.PushMessageReceiver;

/** Rules of the main shell: refused IM token, update without url, back key, kick-off, HMS update. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainRulesTest {

    @Test
    public void refusedTokenEmptyUpdateUrlAndSingleBackAreReported() throws Exception {
        AppRunner.AppHost host = MainTestSupport.start();
        JsonObject im = new JsonObject();
        im.addProperty("USER_ID", "101");
        im.addProperty("TOKEN", "");
        // An empty token is what the main screen reports as ryToken不正确.
        host.backend.getStore().insert("imTokens", im);
        // Changes the first versions row object directly, with no update call, so the test expects
        // the store to hand back its stored rows.
        JsonObject v = host.backend.getStore().table("versions").get(0);
        v.addProperty("VER_VALUE", "55");
        v.addProperty("VER_URL", "");
        MainTestSupport.logIn(host, "13800000001", "doctor123");
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(ShadowToast.showedToast("ryToken不正确，请重试"));
        assertTrue(ShadowToast.showedToast("更新错误，url为空"));
        // With no url, no update dialog is offered.
        assertNull(host.find("立即更新"));

        host.command("back");
        // The first back press only warns, and MainActivity stays on top.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void signedInElsewhereOffersLogoutAndReturnsToLogin() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        assertEquals(MainActivity.class, host.top().getClass());
        // Fakes a sign-in of the same account elsewhere, which the main screen answers with the
        // 下线通知 dialog.
        host.command("kick");
        assertNotNull(host.find("下线通知"));
        host.command("tap 确定");
        assertEquals(LoginActivity.class, host.top().getClass());
        // Confirming cleared the signed-in user and disconnected IM before returning to login.
        assertNull(UserUtilsKt.getUser());
        assertTrue(!IMStore.getInstance().isConnected());

        MainTestSupport.logIn(host, "13800000004", "platform123"); // another account: only its chats
        assertNotNull(host.screen(), host.find("赵强"));
        assertNull(host.screen(), host.find("陈明"));
    }

    /** J27: Huawei push reports at start that its HMS core needs an update; the main screen asks. */
    @Test
    public void hmsUpdateReportedByPushIsAskedForByTheMainScreen() throws Exception {
        AppRunner.AppHost host = MainTestSupport.start();
        // The package is set so only this app's receivers get the broadcast, which reports a
        // Huawei init result.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_THIRD_PARTY_PUSH_STATE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("pushType", "HUAWEI").putExtra("action", "init").putExtra("resultCode", 6L));
        host.waitIdle();
        // The flag is static on the receiver, so it holds until the main screen reads it after
        // login.
        assertTrue(SealNotificationReceiver.needUpdate);
        MainTestSupport.logIn(host, "13800000001", "doctor123");
        assertEquals(MainActivity.class, host.top().getClass());
        assertFalse(SealNotificationReceiver.needUpdate);
    }
}
