/*
 * Checks the refusal paths of the messaging tools. An empty mass message is refused field by field
 * with toasts, and nothing reaches the backend's table. The quick-prescribing scanner is then fed
 * two gallery pictures it cannot use: a blank one, and a readable QR code whose text is no
 * hospital link. Each picture is refused with the same toast, and the scanner stays on top.
 */
package com.yx.hospitalonline.message;

import static com.yx.hospitalonline.message.MessageSupport.pickFromGallery;
import static com.yx.hospitalonline.message.MessageSupport.picture;
import static com.yx.hospitalonline.message.MessageSupport.qrPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.message.MassMessageActivity;
import com.yx.hospitalonline.ui.message.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J22 error paths: a mass message missing its title, text or receivers; codes that cannot be read. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageToolsRulesTest {
    /**
     * This field is assigned by the test for tearDown, and stays null if sign-in throws.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        MessageSupport.finish(host);
    }

    @Test
    public void incompleteMassMessageAndUnreadableCodesAreRefused() throws Exception {
        host = MessageSupport.signInDoctor();
        try {
            host.command("tap rb_patient");
            host.command("tap tv_qf");
            // Send checks the title, then the content, then the patients. Each tap reports only
            // the first missing one, so the fields are filled one at a time.
            host.command("tap tv_send_message");
            assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
            host.command("type edit_msg_title 复诊提醒");
            host.command("tap tv_send_message");
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
            host.command("type et_input 请按时服药");
            host.command("tap tv_send_message");
            assertEquals("请选择患者", ShadowToast.getTextOfLatestToast());
            assertEquals(MassMessageActivity.class, host.top().getClass());
            // A refused send writes no massMessages row.
            assertTrue(host.backend.getStore().table("massMessages").isEmpty());
            host.command("back");

            host.command("tap rb_work");
            // Workbench row 0 and its menu item 1 open ScanActivity after the camera prompt, the
            // same path the QR-code test takes.
            host.command("item recycler_work 0");
            host.command("item view_recycler 1");
            host.command("allow"); // the camera
            // a picture with no code in it
            Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.WHITE);
            pickFromGallery(host, picture(blank));
            assertEquals("解析失败！", ShadowToast.getTextOfLatestToast());
            // Resetting the toasts keeps the next assertion from passing on the toast this picture
            // left.
            ShadowToast.reset();
            // a code that is no hospital link
            pickFromGallery(host, qrPicture("挂号单 0001"));
            assertEquals("解析失败！", ShadowToast.getTextOfLatestToast());
            assertEquals(ScanActivity.class, host.top().getClass());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
