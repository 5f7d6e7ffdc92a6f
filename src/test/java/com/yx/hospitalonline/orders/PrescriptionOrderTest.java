package com.yx.hospitalonline.orders;

import static com.yx.hospitalonline.orders.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.message.ScanActivity;
import com.yx.hospitalonline.ui.order.ScanPrescriptionOrderActivity;
import com.yx.hospitalonline.utils.http.DESCoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** J15: the doctor scans a prescription order's code from the workbench and sees the order. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PrescriptionOrderTest {

    @Test
    public void scanningAPrescriptionCodeOpensTheOrder() throws Exception {
        AppRunner.AppHost host = signIn("13800000001", "doctor123");
        try {
            host.command("tap rb_work");
            host.command("item recycler_work 0"); // 快捷开方: the popup of patient search / scan
            host.command("item view_recycler 1");
            assertEquals(ScanActivity.class, host.top().getClass());
            // the camera reads the code the patient shows: a link carrying the DES-sealed order
            ((ScanActivity) host.top()).onScanQRCodeSuccess("https://hospital-portal.example/pres?sign="
                    + seal("{\"id\":\"901\",\"type\":\"pres\",\"dzId\":\"802\"}"));
            host.waitIdle();
            assertEquals(ScanPrescriptionOrderActivity.class, host.top().getClass());
            String screen = host.screen();
            assertTrue(screen, screen.contains("NO.901"));
            assertTrue(screen, screen.contains("陈明"));
            assertTrue(screen, screen.contains("待审方"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /** What the prescribing side puts into the code: DES (ECB, PKCS5) with the app's key, Base64. */
    private static String seal(String json) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes(StandardCharsets.UTF_8))));
        return DESCoder.encryptBASE64(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
