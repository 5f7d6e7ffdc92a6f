/*
 * Drives the signed-in main screens through text commands to an AppRunner host under Robolectric
 * with a paused looper. Two tests check which tab fragment the activity's FragmentManager shows
 * after each radio-button tap, and a third checks the update offer. Tab state is read through the
 * tags TabUtils gives. assertShown walks every doctor tab, so one check covers the visible tab and
 * all the others. The update test sets a system property just before the host starts and clears it
 * in a finally block, so the property is in force only while the host starts.
 */
package com.yx.hospitalonline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.BackendServer;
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
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

/** J4: the doctor's main shell, its four tabs and the update offered by the version check. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainShellTest {

    @Test
    public void doctorSwitchesBetweenTheFourTabs() throws Exception {
        // signInDoctor finishes earlier screens, resets the RxBus default and forgets any
        // remembered account before logging in, so the login always starts from the full launcher.
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        assertEquals(MainActivity.class, host.top().getClass());
        // One FragmentManager serves every tap below, because the tabs switch inside this single
        // MainActivity, as the last assertion confirms.
        FragmentManager fm = ((FragmentActivity) host.top()).getSupportFragmentManager();
        // The messages tab is the one shown right after login, and its search box confirms that
        // tab's layout is on screen.
        assertShown(fm, MessageTabFragment.class);
        assertNotNull(host.find("edit_search"));

        // Each tap hits a radio button by id. Afterwards the matching FragmentTab class must be
        // the only visible fragment.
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
        // The pharmacist account lands on YSMainActivity instead of MainActivity.
        AppRunner.AppHost host = MainTestSupport.signIn("13800000003", "pharm123");
        host.command("allow"); // the storage prompt it opens with
        assertEquals(YSMainActivity.class, host.top().getClass());
        FragmentManager fm = ((FragmentActivity) host.top()).getSupportFragmentManager();
        host.command("tap rb_mine");
        // isHidden is called on the lookup result directly, so the MINE fragment must already be
        // added under its tag by the time rb_mine is tapped.
        assertFalse(fm.findFragmentByTag(TabUtils.YSFragmentTab.MINE.getTag()).isHidden());
        host.command("tap rb_message");
        // HOEM is the tag name as it stands. MINE stays added but hidden, so switching tabs hides
        // fragments rather than removing them.
        assertFalse(fm.findFragmentByTag(TabUtils.YSFragmentTab.HOEM.getTag()).isHidden());
        assertTrue(fm.findFragmentByTag(TabUtils.YSFragmentTab.MINE.getTag()).isHidden());
    }

    /** A newer version on the server is offered on the main screen and downloads from its url. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // The file holds 4096 zero bytes. Its name must appear in the update dialog, and it is
        // what the download fetches.
        File apk = File.createTempFile("hospital-online-", ".apk");
        Files.write(apk.toPath(), new byte[4096]);
        // Clearing the property in finally keeps it out of the other tests in this JVM, even when
        // start throws.
        System.setProperty(BackendServer.UPDATE_PROPERTY, apk.getPath()); // the server offers it
        AppRunner.AppHost host;
        try {
            host = MainTestSupport.start();
        } finally {
            System.clearProperty(BackendServer.UPDATE_PROPERTY);
        }

        // The check runs when the main screen is made.
        MainTestSupport.logIn(host, "13800000001", "doctor123");
        // logIn reuses the started host. signIn would call start again, and by then the property
        // is gone.
        assertEquals(MainActivity.class, host.top().getClass());
        assertNotNull(host.find("软件更新 V5.5.0"));
        assertNotNull(host.find(apk.getName()));
        host.command("tap 立即更新");
        host.command("allow"); // the storage the download is written to
        // This polls at most 20 idle waits and stops early once 下载完成 appears. The assertion after
        // it catches the case where the text never shows.
        for (int i = 0; i < 20 && host.find("下载完成") == null; i++) host.waitIdle();
        assertNotNull(host.find("下载完成"));
        assertNotNull(host.find("立即安装"));
    }

    /**
     * A tab whose class matches must be added and visible. Any other tab may be absent (null) or
     * must be hidden. Each tag is passed as the assertion message, so a failure names the tab.
     */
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
}
