/*
 * With no user stored, starting the app from its launcher lands on LoginActivity, whose account
 * field and login button must be present.
 */
package com.yx.hospitalonline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** J1: the app started from its launcher routes by the stored user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void noStoredUserShowsLogin() {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        // Under the paused looper, the launch routing only runs once idle, so top() is read after
        // it.
        host.waitIdle();
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNotNull(host.find("et_phone"));
        assertNotNull(host.find("tv_login"));
    }
}
