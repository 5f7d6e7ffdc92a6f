package com.yx.hospitalonline.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import com.yx.hospitalonline.receiver.SealNotificationReceiver;
import com.yx.hospitalonline.bean.result.StaffInfoResult;
import com.yx.hospitalonline.ui.WelcomeActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.utils.UserUtilsKt;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** J27: a tapped push notification opens the screen it belongs to. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushTest {

    private Intent click(String targetId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(PushMessageReceiver.ACTION_CLICKED)
                .putExtra(PushNotificationMessage.EXTRA_TARGET_ID, targetId)
                .putExtra(PushNotificationMessage.EXTRA_TITLE, "张三");
        new SealNotificationReceiver().onReceive(app, push);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickedNotificationOpensItsChatOrTheLauncherRoute() {
        Intent signedOut = click("3001");
        assertEquals(WelcomeActivity.class.getName(), signedOut.getComponent().getClassName());

        UserUtilsKt.saveUser(new Gson().fromJson("{\"USER_ID\":\"101\",\"STAFF_ID\":\"1001\"}",
                StaffInfoResult.StaffInfoBean.class));
        Intent chat = click("3001");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getDataString().contains("3001"));
    }
}
