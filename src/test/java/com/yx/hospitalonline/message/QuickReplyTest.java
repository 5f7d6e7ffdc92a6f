package com.yx.hospitalonline.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.message.AddReplyContentActivity;
import com.yx.hospitalonline.ui.message.QuickReplyListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** J22: quick replies, from the chat's quick-reply plugin in 陈明's rehabilitation team chat (团队订单). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuickReplyTest {
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        MessageSupport.finish(host);
    }

    @Test
    public void addedReplyIsListedAndAReplyIsSentIntoTheTeamChat() throws Exception {
        host = MessageSupport.signInDoctor();
        host.command("tap rb_mine");
        host.command("tap tv_tddd"); // 团队订单
        host.command("item rv_recycler_view 0");
        host.command("tap tv_status_tips"); // 问诊
        host.command("tap 快捷回复");
        assertEquals(QuickReplyListActivity.class, host.top().getClass());
        host.command("tap btn_commit");
        assertEquals(AddReplyContentActivity.class, host.top().getClass());

        host.command("tap tv_title_right");
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());

        host.command("type ed_conxt 请按时服药");
        host.command("tap tv_title_right");
        assertEquals(QuickReplyListActivity.class, host.top().getClass());
        assertNotNull(host.find("请按时服药"));

        // 发送 on the first reply: back in the team chat, which shows it; its row in 消息 takes the
        // patient's name, not the group's id.
        host.command("tap btn_send");
        assertEquals(ChatActivity.class, host.top().getClass());
        assertNotNull(host.screen(), host.find("请按时服药，有不适及时联系。"));
        host.command("back");
        host.command("back");
        host.command("tap rb_message");
        assertNotNull(host.screen(), host.find("请按时服药，有不适及时联系。"));
        assertNull(host.screen(), host.find("799"));
        host.command("message 799 好的，谢谢医生"); // the patient answers in the team chat
        assertNotNull(host.screen(), host.find("好的，谢谢医生"));
        assertNull(host.screen(), host.find("799"));
    }
}
