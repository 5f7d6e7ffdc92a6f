package com.yx.hospitalonline.orders;

import static com.yx.hospitalonline.message.MessageSupport.qrPicture;
import static com.yx.hospitalonline.message.MessageSupport.seal;
import static com.yx.hospitalonline.orders.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.message.ScanActivity;
import com.yx.hospitalonline.ui.order.MyOrderActivity;
import com.yx.hospitalonline.ui.order.PrescriptionOrderActivity;
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity;
import com.yx.hospitalonline.ui.order.ScanPrescriptionOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * J15: the doctor's prescription orders: the list (from 咨询订单, whose consult orders open with their
 * consult) and a scanned prescription order's code, each opening the order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the code's picture
public class PrescriptionOrderTest {

    @Test
    public void scanningAPrescriptionCodeOpensTheOrder() throws Exception {
        AppRunner.AppHost host = signIn("13800000001", "doctor123");
        try {
            host.command("tap rb_work");
            host.command("item recycler_work 0"); // 快捷开方: the popup of patient search / scan
            host.command("item view_recycler 1");
            host.command("allow"); // the camera
            assertEquals(ScanActivity.class, host.top().getClass());
            // the camera sees the code the patient shows: a link carrying the DES-sealed order
            host.command("pick " + qrPicture("https://hospital-portal.example/pres?sign="
                    + seal("{\"id\":\"901\",\"type\":\"pres\",\"dzId\":\"802\"}")));
            host.command("allow"); // the storage prompt it opens with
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

    /** 我的 → 咨询订单 → 处方订单: the doctor's prescriptions, newest first, searched by patient; a row opens its detail. */
    @Test
    public void prescriptionOrderListOpensTheDetail() throws Exception {
        AppRunner.AppHost host = signIn("13800000001", "doctor123");
        try {
            host.command("tap rb_mine");
            host.command("tap tv_physician_order");
            assertEquals(MyOrderActivity.class, host.top().getClass());
            host.command("item rv_recycler_view 1"); // 刘洋's consult order: its consult's words
            assertTrue(host.screen(), host.screen().contains("\"复诊续方\""));
            host.command("back");
            host.command("tap tv_title_right");
            assertEquals(PrescriptionOrderActivity.class, host.top().getClass());
            assertEquals(6, count(host, "rv_recycler_view"));
            assertEquals(1, rowWith(host, "rv_recycler_view", "刘洋"));
            // the patient search (the keyboard's search key) keeps 刘洋's four
            host.command("type edit_search 刘洋");
            host.command("key edit_search");
            assertEquals(4, count(host, "rv_recycler_view"));
            assertEquals(-1, rowWith(host, "rv_recycler_view", "陈明"));
            host.command("type edit_search ");
            host.command("key edit_search");
            assertEquals(6, count(host, "rv_recycler_view"));
            host.command("item rv_recycler_view 0");
            host.command("allow"); // the storage prompt it opens with
            assertEquals(PrescriptionOrderDetailActivity.class, host.top().getClass());
            String screen = host.screen();
            assertTrue(screen, screen.contains("NO.901"));
            assertTrue(screen, screen.contains("陈明"));
            // waiting for review: titled, and the doctor's one action is to void it
            assertNotNull(host.find("处方详情"));
            assertNotNull(host.find("btn_zf_p2"));
            assertNull(host.find("btn_commit"));
            assertNull(host.find("btn_pass"));
            host.command("tap btn_zf_p2"); // 作废 asks first; the button under its dialog takes no tap
            host.command("tap btn_zf_p2");
            assertEquals(host.screen(), 2, host.windows().size()); // the screen and one dialog
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
