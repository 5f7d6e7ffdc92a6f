/*
 * Checks the doctor's own QR code by decoding the bitmap the screen shows with zxing. It then
 * scans two patient codes from gallery pictures, one per workbench scanner. The patient codes are
 * built as a link whose pid is the patient id sealed with MessageSupport.seal (DES, then Base64).
 * Each scanner must then open the screen of the matching patient.
 */
package com.yx.hospitalonline.message;

import static com.yx.hospitalonline.message.MessageSupport.pickFromGallery;
import static com.yx.hospitalonline.message.MessageSupport.qrPicture;
import static com.yx.hospitalonline.message.MessageSupport.readQr;
import static com.yx.hospitalonline.message.MessageSupport.seal;
import static com.yx.hospitalonline.message.MessageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity;
import com.yx.hospitalonline.ui.message.ScanActivity;
import com.yx.hospitalonline.ui.message.ScanPatientActivity;
import com.yx.hospitalonline.ui.person.MyQrCodeActivity;
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** J22: the doctor's own QR code, and scanning a patient's code picture from the workbench's two scanners. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    /**
     * This field is assigned by the test for tearDown, and stays null if sign-in throws.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        MessageSupport.finish(host);
    }

    @Test
    public void myQrCodeAndScanningAPatientCode() throws Exception {
        host = MessageSupport.signInDoctor();
        try {
            // messages tab, "+" menu, 邀请患者: the code of the doctor's page
            host.command("tap rl_message_add");
            host.command("item view_recycler 1");
            assertEquals(MyQrCodeActivity.class, host.top().getClass());
            assertEquals("张伟", text(host, "tv_user_name"));
            ImageView code = (ImageView) host.find("iv_qr_code");
            // The ImageView must hold a BitmapDrawable, otherwise the cast throws before the code
            // is read.
            String page = readQr(((BitmapDrawable) code.getDrawable()).getBitmap());
            // The url ends in a percent-encoded JSON query carrying id 1001. The decoded page is
            // the failure message.
            assertTrue(page, page.endsWith("/doctor?query=%7B%22id%22%3A1001%7D"));
            host.command("back");

            // workbench, 快捷开方, 扫码: a picture of the patient's code lands on that patient
            host.command("tap rb_work");
            host.command("item recycler_work 0");
            host.command("item view_recycler 1");
            host.command("allow"); // the camera
            assertEquals(ScanActivity.class, host.top().getClass());
            // Sealing patient id 3004 must bring up QuickPrescribingActivity for 赵强. Only the
            // start of edit_name is compared.
            pickFromGallery(host, qrPicture("https://hospital-portal.example/patient?pid=" + seal("3004")));
            assertEquals(QuickPrescribingActivity.class, host.top().getClass());
            assertTrue(text(host, "edit_name").startsWith("赵强"));
            host.command("back");

            // workbench, 药械开单, 扫码 (ScanPatientActivity): the patient's equipment order opens
            host.command("item recycler_work 4");
            host.command("tap tv_recommed");
            host.command("tap iv_scan");
            assertEquals(ScanPatientActivity.class, host.top().getClass());
            // This link uses another host than the first scan. Sealed id 3003 must open the
            // equipment order for 刘洋.
            pickFromGallery(host, qrPicture("https://qrcode.hospital.example/patient?pid=" + seal("3003")));
            assertEquals(CreateMEOrderActivity.class, host.top().getClass());
            assertEquals("姓名: 刘洋", text(host, "tv_user_name"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
