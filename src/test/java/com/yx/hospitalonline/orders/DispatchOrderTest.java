/*
 * Drives the app under Robolectric as the nursing platform dispatching a seeded order and as a
 * nurse returning one, checking each step on screen and in the fake backend's store. The login and
 * platformOrder helpers bring the host to the order's detail, and chooseNurse works the nurse
 * picker by search. Each test wraps its steps so that a failure first prints the current screen
 * and then rethrows. Order state is read through the shared OrdersTestSupport helpers, so the
 * assertions compare the strings the store holds.
 */
package com.yx.hospitalonline.orders;

import static com.yx.hospitalonline.orders.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.ui.order.ChooseNurseActivity;
import com.yx.hospitalonline.ui.order.HLMyOrderDetailActivity;
import com.yx.hospitalonline.ui.order.HLMyOrderForPlatformActivity;
import com.yx.hospitalonline.ui.order.HLOrderActivity;
import com.yx.hospitalonline.ui.order.HLOrderDetailActivity;
import com.yx.hospitalonline.ui.order.HLVisitOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J16: the nursing platform dispatches an order waiting for dispatch to a nurse it chooses. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DispatchOrderTest {

    /**
     * platformOrder finds this order's row by its service text, not by this id, so the id and that
     * text must name the same seeded order for the store checks to match the screen.
     */
    private static final String ORDER = "HL202301003"; // 上门采血, 待派单

    /** Logs in with the full login (no account remembered by an earlier test in this JVM). */
    private static AppRunner.AppHost login(String phone, String password) throws Exception {
        // The key has to be removed before signIn starts the app, because the login screen is
        // built at start from what is remembered.
        SPUtil.getInstance().remove("USER_ACCOUNT");
        return signIn(phone, password);
    }

    /** The platform, signed in, on 我的 → its order list (医嘱管理) filtered 待派单, in the order's detail. */
    private static AppRunner.AppHost platformOrder() throws Exception {
        AppRunner.AppHost host = login("13800000004", "platform123");
        host.command("tap rb_mine");
        host.command("tap tv_prescription_order");
        assertEquals(HLMyOrderForPlatformActivity.class, host.top().getClass());
        host.command("tap ll_status");
        host.command("item view_recycler 3"); // 待派单
        // The row is found by its text rather than a fixed position, so the test does not depend
        // on how the filtered list is sorted.
        host.command("item rv_recycler_view " + rowWith(host, "rv_recycler_view", "上门采血"));
        assertEquals(HLMyOrderDetailActivity.class, host.top().getClass());
        // Pins the starting status, so each dispatch test begins from the same seeded order.
        assertEquals("待派单", text(host, "tv_status"));
        return host;
    }

    /** In the dispatch dialog: 选择上门医护 → search the nurse → pick her → confirm. */
    private static void chooseNurse(AppRunner.AppHost host, String field, String name) throws Exception {
        // field selects which picker opens: tv_choose_n for the visiting nurse, or tv_pths for the
        // accompanying nurse in dispatchRules.
        host.command("tap " + field);
        assertEquals(ChooseNurseActivity.class, host.top().getClass());
        host.command("type edit_search " + name);
        host.command("key edit_search");
        // Takes the first search result, so the name passed must put the wanted nurse at position
        // 0.
        host.command("item rv_doctor 0");
        host.command("tap 确定");
    }

    @Test
    public void platformDispatchesToAChosenNurse() throws Exception {
        AppRunner.AppHost host = platformOrder();
        try {
            host.command("tap 派单");
            host.command("tap tv_choose_n"); // 李娜 under 护理部 → 居家护理
            // The picker is walked through its department lists here instead of by search: left
            // position 1, right position 0, then the first nurse shown.
            host.command("item rv_left_view 1");
            host.command("item rv_right_view 0");
            host.command("item rv_doctor 0");
            host.command("tap 确定");
            assertEquals(HLMyOrderDetailActivity.class, host.top().getClass());
            assertEquals("李娜", text(host, "tv_choose_n"));
            host.command("type et_content 患者需空腹采血");
            host.command("type et_content2 居家环境整洁");
            host.command("tap tv_commit");
            assertEquals("派单成功", ShadowToast.getTextOfLatestToast());
            // A successful dispatch moves the stored state from its seeded "9" to "3" and sets the
            // order's serviceNurseId, and it adds an hlReceives row keyed by the same tjId.
            assertEquals("3", state(host, ORDER));
            assertEquals("1002", Store.str(order(host, ORDER), "serviceNurseId"));
            JsonObject rec = host.backend.getStore().find("hlReceives", "tjId", ORDER);
            assertNotNull(rec);
            assertEquals("1004", Store.str(rec, "dispatcherId"));
            assertEquals("患者需空腹采血", Store.str(rec, "receiveAssessment"));
            // The detail refreshes in place to the new status rather than closing.
            assertEquals("待接收", text(host, "tv_status"));
            host.command("back");
            host.command("tap ll_status");
            host.command("item view_recycler 4"); // 待接收: the order with the two seeded ones
            // count reads the adapter's data, so all three rows are counted even if some are off
            // screen.
            assertEquals(3, count(host, "rv_recycler_view"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /** Dispatch needs a nurse and both assessments; the accompanying nurse can't be the one who goes. */
    @Test
    public void dispatchRules() throws Exception {
        AppRunner.AppHost host = platformOrder();
        try {
            host.command("tap 派单");
            // An empty commit reports the first missing item as a toast, and the checks run in a
            // fixed order: nurse, then the condition assessment, then the environment assessment.
            host.command("tap tv_commit");
            assertEquals("请选择上门医护", ShadowToast.getTextOfLatestToast());
            chooseNurse(host, "tv_choose_n", "李娜");
            host.command("tap tv_commit");
            assertEquals("请填写病情评估", ShadowToast.getTextOfLatestToast());
            host.command("type et_content 患者需空腹采血");
            host.command("tap tv_commit");
            assertEquals("请填写环境评估", ShadowToast.getTextOfLatestToast());
            // The duplicate is refused inside the picker, which stays on top instead of returning
            // to the dialog.
            chooseNurse(host, "tv_pths", "李娜");
            assertEquals("上门医护和陪同医护不能是同一人，请重新选择", ShadowToast.getTextOfLatestToast());
            assertEquals(ChooseNurseActivity.class, host.top().getClass());
            // None of the refused commits reaches the backend, so the order keeps its seeded
            // state.
            assertEquals("9", state(host, ORDER));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * A nurse returns an order she was given (退单, from 工作台 → 上门订单 → 护理服务订单): without a
     * reason it stays; with one it goes back to dispatch.
     */
    @Test
    public void refundNeedsAReason() throws Exception {
        // Uses this file's login, so no account remembered by the dispatch tests skips the full
        // form.
        AppRunner.AppHost host = login("13800000002", "nurse123");
        try {
            host.command("tap rb_work");
            host.command("item recycler_work 0"); // 上门订单
            assertEquals(HLVisitOrderActivity.class, host.top().getClass());
            host.command("tap tv_title_right"); // 护理服务订单: 待接单
            assertEquals(HLOrderActivity.class, host.top().getClass());
            host.command("item rv_recycler_view " + rowWith(host, "rv_recycler_view", "上门导尿"));
            // The permission prompt opens together with the detail and is answered before the
            // activity check.
            host.command("allow"); // the location, for the order's map
            assertEquals(HLOrderDetailActivity.class, host.top().getClass());
            assertEquals("待接单", text(host, "tv_status"));
            host.command("tap 退单");
            host.command("tap tv_commit");
            assertEquals("请填写退单原因", ShadowToast.getTextOfLatestToast());
            // Without a reason the order stays at "2"; with one it moves to "9", the state the
            // dispatch tests start from, and the reason is stored in an hlBacks row keyed by the
            // order's tjId.
            assertEquals("2", state(host, "HL202301005"));
            host.command("type tv_content 患者已住院");
            host.command("tap tv_commit");
            assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
            assertEquals("9", state(host, "HL202301005"));
            assertEquals("患者已住院", Store.str(host.backend.getStore().find("hlBacks", "tjId", "HL202301005"), "reason"));
            // After a successful return the app goes back to the order list rather than staying on
            // the detail.
            assertEquals(HLOrderActivity.class, host.top().getClass());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
