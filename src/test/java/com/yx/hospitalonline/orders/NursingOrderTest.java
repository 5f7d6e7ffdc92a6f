/*
 * Plays the nurse's side of a nursing order through the app under Robolectric: receiving,
 * starting, consent, field evaluation and completion, plus the checks that block receiving,
 * refusing and completing. Both tests start from OrdersTestSupport.nurseOrders and compare the
 * screen with the fake backend store after each step. serve holds the whole completion path and
 * runs inside a try, so a failure prints the screen before rethrowing. rcType reads the order's
 * service records, and pickImage drives the image grid and the gallery.
 */
package com.yx.hospitalonline.orders;

import static com.yx.hospitalonline.orders.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.order.HLFieldEvaluationActivity;
import com.yx.hospitalonline.ui.order.HLMyOrderActivity;
import com.yx.hospitalonline.ui.order.HLMyOrderDetailActivity;
import com.yx.hospitalonline.ui.order.HLServiceCompleteActivity;
import com.yx.hospitalonline.ui.order.HLSignatureActivity;
import com.yx.hospitalonline.ui.order.InformedConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J16: nursing orders, from 我的 → 护理订单. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NursingOrderTest {

    /**
     * serve reaches this order by the row text 上门换药, and rcType always reads this id, so rcType is
     * meaningful only for the order that serve works on.
     */
    private static final String ORDER = "HL202301001";

    /** Receive, start, consent, field evaluation, complete with a signature: listed under 已完成. */
    @Test
    public void nurseServesAnOrderToCompletion() throws Exception {
        AppRunner.AppHost host = nurseOrders();
        try {
            serve(host);
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    private static void serve(AppRunner.AppHost host) throws Exception {
        assertEquals(HLMyOrderActivity.class, host.top().getClass());
        // count uses the adapter's data, so every listed order is counted, not only the rows on
        // screen.
        assertEquals(3, count(host, "rv_recycler_view")); // hers (待接收, 服务中); 待派单 is not listed
        host.command("item rv_recycler_view " + rowWith(host, "rv_recycler_view", "上门换药"));
        assertEquals(HLMyOrderDetailActivity.class, host.top().getClass());
        assertEquals("待接收", text(host, "tv_status"));

        // On the detail, tv_accept_order opens the receive dialog; its commit sets the stored
        // state to "4" and writes predictTime from the picker.
        host.command("tap tv_accept_order"); // 接收: the visit time picker with a note
        host.command("item year 1"); // the visit is the picked time, a year from now
        host.command("type et_content 已与家属约好时间");
        host.command("tap tv_commit");
        assertEquals("4", state(host, ORDER));
        // Only the year prefix is checked, so the test does not depend on the day or time picked;
        // a run in year Y expects predictTime to start with "Y+1-".
        int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        assertTrue(Store.str(order(host, ORDER), "predictTime").startsWith(nextYear + "-"));
        assertEquals("已接收", text(host, "tv_status"));
        assertNull(host.find("tv_accept_order")); // 拒绝 / 接收 are gone

        host.command("tap 开始服务");
        // Starting the service moves the state from "4" to "5".
        assertEquals("5", state(host, ORDER));
        host.command("tap 知情同意书"); // the consent text in a dialog, signed by the patient
        host.command("tap tv_sign");
        assertEquals(HLSignatureActivity.class, host.top().getClass());
        host.command("draw sp_pad");
        host.command("tap tv_save");
        host.command("allow"); // the storage the signature is saved to
        assertEquals(HLMyOrderDetailActivity.class, host.top().getClass());
        // rcType(host, 0) reads this order's newest hlRecords row, so each check sees the record
        // just written: "36" after the signed consent and "37" after the field evaluation.
        assertEquals("36", rcType(host, 0));
        host.command("tap tv_see_zqtys");
        assertEquals(InformedConsentActivity.class, host.top().getClass());
        host.command("back");

        host.command("tap 现场评估");
        assertEquals(HLFieldEvaluationActivity.class, host.top().getClass());
        // The evaluation needs a choice in the radio group and a text before the title button
        // saves it.
        host.command("tap radio_group_1");
        host.command("type et_content 伤口无红肿，可以服务");
        host.command("tap tv_title_right");
        assertEquals("37", rcType(host, 0));

        host.command("tap 完成服务");
        assertEquals(HLServiceCompleteActivity.class, host.top().getClass());
        host.command("type et_content 换药一次，伤口清洁");
        host.command("tap tv_sign");
        host.command("draw sp_pad");
        host.command("tap tv_save");
        // Saving the signature here returns to the completion screen, not to the detail.
        assertEquals(HLServiceCompleteActivity.class, host.top().getClass());
        pickImage(host, "rv_list2");
        host.command("type et_jsr_name 王师傅");
        host.command("tap tv_ydyh_address");
        host.command("allow"); // the location
        host.command("item lv_result 0"); // a place near the map's centre
        assertEquals(HLServiceCompleteActivity.class, host.top().getClass());
        // On the completion screen this id is the submit button, not the receive button it names
        // on the detail.
        host.command("tap tv_accept_order");
        assertEquals("完成成功", ShadowToast.getTextOfLatestToast());
        // Completing moves the state from "5" to "6", and the detail shows the new status.
        assertEquals("6", state(host, ORDER));
        assertEquals("已完成", text(host, "tv_status"));

        host.command("back");
        host.command("tap ll_status");
        // Position 4 of this nurse's filter is 已完成, while the same position on the platform's list
        // in the dispatch tests is 待接收.
        host.command("item view_recycler 4"); // 已完成
        assertEquals("已完成", text(host, "tv_status"));
        // Only the served order is completed, so exactly one row is listed and it shows that
        // service.
        assertEquals(1, count(host, "rv_recycler_view"));
        assertTrue(rowWith(host, "rv_recycler_view", "上门换药") >= 0);
    }

    /**
     * Rules the nurse meets: no receive while a consumables order is unpaid, a refusal needs a
     * reason and sends the order back for dispatch (off her list), completing needs the patient's
     * signature.
     */
    @Test
    public void receiveRefuseAndCompleteRules() throws Exception {
        AppRunner.AppHost host = nurseOrders();
        try {
            // This row is order HL202301002, which has an unpaid consumables order in the seed.
            host.command("item rv_recycler_view " + rowWith(host, "rv_recycler_view", "PICC维护"));
            host.command("tap tv_accept_order");
            host.command("tap tv_commit");
            // The refusal comes as a dialog, not a toast, so its tv_content text is read by
            // prefix, and the state stays "3".
            assertTrue(text(host, "tv_content").startsWith("存在待支付的耗材订单，不允许接收，请联系派单护士李娜"));
            assertEquals("3", state(host, "HL202301002"));
            // tv_no closes the dialog and leaves the nurse on the detail to refuse instead.
            host.command("tap tv_no");

            host.command("tap tv_back_order"); // 拒绝
            host.command("tap tv_commit");
            assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
            host.command("type tv_content 患者临时外出");
            host.command("tap tv_commit");
            assertEquals("拒绝成功", ShadowToast.getTextOfLatestToast());
            assertEquals("9", state(host, "HL202301002"));
            assertEquals(HLMyOrderActivity.class, host.top().getClass());
            // The refused order goes back for dispatch, so the nurse's list drops from three rows
            // to two and no row shows that service.
            assertEquals(2, count(host, "rv_recycler_view"));
            assertEquals(-1, rowWith(host, "rv_recycler_view", "PICC维护"));

            // This row is order HL202301004, already in service, so 完成服务 is offered directly.
            host.command("item rv_recycler_view " + rowWith(host, "rv_recycler_view", "雾化吸入"));
            host.command("tap 完成服务");
            assertEquals(HLServiceCompleteActivity.class, host.top().getClass());
            host.command("type et_content 雾化一次");
            // Submitting without the patient's signature is refused, and the state stays "5".
            host.command("tap tv_accept_order");
            assertEquals("请患者确认签名", ShadowToast.getTextOfLatestToast());
            assertEquals("5", state(host, "HL202301004"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * newest counts back from the end of the store's result: with three records, 0 reads index 2
     * and 1 reads index 1. An order with no records makes r.get(-1) throw.
     */
    private static String rcType(AppRunner.AppHost host, int newest) {
        java.util.List<com.google.gson.JsonObject> r = host.backend.getStore().where("hlRecords", "tjId", ORDER);
        return Store.str(r.get(r.size() - 1 - newest), "rcType");
    }

    /** Taps the add tile of the image grid and picks a picture in the gallery. */
    private static void pickImage(AppRunner.AppHost host, String listId) throws Exception {
        RecyclerView rv = (RecyclerView) host.find(listId);
        // Measured and laid out at 1080×1920 so that position 0 has a bound view holder; before a
        // layout pass, findViewHolderForAdapterPosition can return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Kept so the end check can prove that the gallery returns to the same activity instance.
        Activity caller = host.top();
        // Position 0 of the grid is taken to be the add tile.
        rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.yx.hospitalonline.R.id.iv_images).performClick();
        host.waitIdle();
        // The pick command needs a real file path; a small temporary file with a .jpg suffix is
        // enough.
        File f = File.createTempFile("waste", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        host.command("pick " + f);
        assertEquals(caller, host.top());
    }
}
