package com.yx.hospitalonline.inspection;

import static com.yx.hospitalonline.inspection.InspectionSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.humanresource.HumanResourcesActivity;
import com.yx.hospitalonline.ui.humanresource.InteractionDetailActivity;
import com.yx.hospitalonline.ui.humanresource.MessageListActivity;
import com.yx.hospitalonline.ui.followup.SummaryForSecActivity;
import com.yx.hospitalonline.ui.humanresource.SelectAddressForHrActivity;
import com.yx.hospitalonline.ui.humanresource.SummaryListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * J21: from the workbench the doctor opens the human resources pool, signs up for a recruiting
 * activity (its sign-ups and the system message show it), then signs in on site at a running one,
 * picking the address from the places around; last the follow-up summaries of a team order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HumanResourcesTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        finishAll(host);
    }

    @Test
    public void j21SignUpReadTheMessageAndSignInAtAnAddress() throws Exception {
        host = signIn("13800000001", "doctor123");
        try {
            host.command("tap rb_work");
            host.command("item recycler_work 3"); // 人力资源应急库
            assertEquals(HumanResourcesActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "防汛医疗保障应急队"));
            host.command("item rv_recycler_view 0"); // 社区义诊志愿者招募, the newest
            assertEquals(InteractionDetailActivity.class, host.top().getClass());
            assertEquals("社区义诊志愿者招募", text(host, "tv_zt"));
            host.command("tap 报名");
            assertEquals("报名成功", toast());
            assertEquals("已报名", text(host, "tv_is_in"));
            host.command("tap rl_middle");
            assertEquals("张伟", text(host, "tv_name")); // the doctor's own sign-up comes first
            assertTrue(host.screen(), shows(host, "待审核"));
            assertNotNull(host.backend.getStore().find("hrEnrolls", r ->
                    "1".equals(str(r, "ACT_BASE_ID")) && "1001".equals(str(r, "STAFF_ID"))));

            for (int i = 0; i < 3 && host.top().getClass() != MainActivity.class; i++) host.command("back");
            host.command("tap 消息"); // the workbench title's messages
            assertEquals(MessageListActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "您已报名活动「社区义诊志愿者招募」，请等待审核"));
            host.command("item rv_recycler_view 1"); // 「防汛医疗保障应急队」已审核通过
            assertEquals(InteractionDetailActivity.class, host.top().getClass());
            assertEquals("防汛医疗保障应急队", text(host, "tv_zt"));
            host.command("tap 签到");
            host.command("allow"); // the location
            assertEquals(SelectAddressForHrActivity.class, host.top().getClass());
            assertEquals("天安门", text(host, "tv_address_name")); // the place where the phone is
            host.command("tap tv_done_next");
            assertTrue(toast(), toast().startsWith("签到成功"));
            assertEquals(InteractionDetailActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "北京市东城区东长安街")); // the sign-in records tab
            assertEquals("签退", text(host, "tv_done_next"));
            assertEquals(1, host.backend.getStore().where("hrSigns", "STAFF_ID", "1001").size());

            // the follow-up summaries of a rehabilitation team consultation, from its order
            for (int i = 0; i < 3 && host.top().getClass() != MainActivity.class; i++) host.command("back");
            host.command("tap rb_mine");
            host.command("tap tv_tddd"); // 团队订单
            host.command("item rv_recycler_view 0");
            host.command("tap rl_sfxj"); // 随访小结
            assertEquals(SummaryListActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "出院诊断：膝关节置换术后"));
            host.command("item rv_recycler_view 0");
            assertEquals(SummaryForSecActivity.class, host.top().getClass());
            assertTrue(host.screen(), shows(host, "康复情况：恢复良好"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }
}
