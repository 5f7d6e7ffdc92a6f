/*
 * Runs one long doctor session through the messaging tools. First it sets pin and mute in a chat's
 * settings, checked both in IMStore and when the screen reopens. Next it composes a mass message
 * after picking patients by group, and checks the backend table and the IM conversation. It then
 * resends from the history. Last it reads the team and a member's info from my groups. Every step
 * depends on the one before, since back commands return to screens the earlier steps opened. The
 * host field, tearDown and screen dump on failure follow the same pattern as the group-chat test.
 */
package com.yx.hospitalonline.message;

import static com.yx.hospitalonline.message.MessageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.chat.ChatTestSupport;
import com.yx.hospitalonline.ui.followup.MyGroupDetailActivity;
import com.yx.hospitalonline.ui.message.DoctorInfoActivity;
import com.yx.hospitalonline.ui.message.MassMessageActivity;
import com.yx.hospitalonline.ui.message.MassMessageHistoryActivity;
import com.yx.hospitalonline.ui.message.MessageSettingActivity;
import com.yx.hospitalonline.ui.message.MyGroupActivity;
import com.yx.hospitalonline.ui.patient.ChoosePatientActivity;
import com.yx.hospitalonline.view.SettingItemView;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J22: mass message and its history, my groups and a member's info, a chat's message settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MassMessageTest {
    /**
     * Each test assigns this field for tearDown. It stays null if sign-in throws.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        MessageSupport.finish(host);
    }

    @Test
    public void massMessageGroupsDoctorInfoAndSettings() throws Exception {
        host = MessageSupport.signInDoctor();
        try {
            // a consult's chat from 消息, its settings: pin and mute, both kept when the screen opens again
            ChatTestSupport.openChat(host, "陈明");
            openSettings(host);
            host.command("tap stv_set_top_layout");
            host.command("tap stv_set_message_not_disturb");
            // Only the latest toast is checked, the one left by the mute tap.
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            // The store is keyed by conversation type and id, here GROUP "3001_1001".
            assertTrue(IMStore.getInstance().getConversation(Conversation.ConversationType.GROUP, "3001_1001").isTop());
            assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, IMStore.getInstance()
                    .getNotificationStatus(Conversation.ConversationType.GROUP, "3001_1001"));
            host.command("back");
            // Reopening the settings screen shows that both switches are read back from IM state,
            // not kept by the closed screen.
            openSettings(host);
            assertTrue(((SettingItemView) host.find("stv_set_top_layout")).isChecked());
            assertTrue(((SettingItemView) host.find("stv_set_message_not_disturb")).isChecked());
            host.command("back");
            host.command("back");

            // mass message from the patients tab: the ungrouped patients' group and one patient of 高血压
            host.command("tap rb_patient");
            host.command("tap tv_qf");
            assertEquals(MassMessageActivity.class, host.top().getClass());
            host.command("tap ll_choose_patient");
            assertEquals(ChoosePatientActivity.class, host.top().getClass());
            // The search is only checked for its first title and then cancelled, so the list below
            // starts unfiltered.
            host.command("type edit_search 陈明"); // the search finds a patient of a group too
            assertEquals("陈明", text(host, "tv_message_title"));
            host.command("tap tv_cancel");
            host.command("item recycler_patient 1"); // 高血压 opens
            host.command("item recycler_patient 2"); // 陈明
            // 全选 (message_check) follows the groups: unticking one group clears it, and ticking
            // every group sets it.
            host.command("tap message_check"); // 全选, then a group unticked: 全选 follows
            host.command("tap group_check");
            assertFalse(((CheckBox) host.find("message_check")).isChecked());
            host.command("tap group_check"); // 未分组 (刘洋)
            host.command("tap message_check"); // 全选 off, then every group ticked: 全选 follows
            host.command("item recycler_patient 1"); // 高血压 closes
            host.command("tap group_check");
            host.command("tap group_check 2");
            host.command("tap group_check 3"); // 复诊随访 (赵强)
            assertTrue(((CheckBox) host.find("message_check")).isChecked());
            // Unticking group 3 drops 赵强 again. That leaves 未分组 and 高血压 ticked, which the screen
            // counts as 2 patients.
            host.command("tap group_check 3");
            host.command("tap tv_title_right");
            assertEquals(MassMessageActivity.class, host.top().getClass());
            assertEquals("已选择2个患者", text(host, "tv_select_patient"));
            host.command("type edit_msg_title 复诊提醒");
            host.command("type et_input 请本周内来院复查血压");
            host.command("tap tv_send_message");
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
            List<JsonObject> sent = host.backend.getStore().table("massMessages");
            assertEquals(1, sent.size());
            // The receivers are stored as one comma-joined USER_ID string, here "202,201".
            assertEquals("202,201", Store.str(sent.get(0), "USER_ID"));
            // The text also arrives as the newest message of the private conversation "201", so
            // sending goes through IM as well as the backend.
            List<Message> chat = IMStore.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "201");
            assertEquals("请本周内来院复查血压", ((TextMessage) chat.get(chat.size() - 1).getContent()).getContent());

            // 群发 opens a new compose screen, and its title-right button leads to the history.
            host.command("tap tv_qf");
            host.command("tap tv_title_right");
            assertEquals(MassMessageHistoryActivity.class, host.top().getClass());
            assertNotNull(host.screen(), host.find("刘洋,陈明"));
            assertNotNull(host.find("消息标题: 复诊提醒"));
            // resend from the history: same receivers and text, and the history lists both
            host.command("item rv_recycler_view 0");
            assertEquals(MassMessageActivity.class, host.top().getClass());
            assertEquals("已选择2个患者", text(host, "tv_select_patient"));
            host.command("tap tv_send_message");
            assertEquals(MassMessageHistoryActivity.class, host.top().getClass());
            assertEquals(2, host.backend.getStore().table("massMessages").size());
            assertEquals(2, ((BaseQuickAdapter<?, ?>) ((RecyclerView) host.find("rv_recycler_view")).getAdapter())
                    .getData().size());
            host.command("back");
            host.command("back");

            // my groups from the person tab, a member's info
            host.command("tap rb_mine");
            // In my groups, tv_count shows the first team's member count. Its detail and member
            // info are checked by text through MessageSupport.text, which dumps the screen if an
            // id is missing.
            host.command("item rv_person_view 1");
            assertEquals(MyGroupActivity.class, host.top().getClass());
            assertEquals("成员数：3", text(host, "tv_count"));
            host.command("item rv_list 0");
            assertEquals(MyGroupDetailActivity.class, host.top().getClass());
            assertEquals("心血管慢病管理团队", text(host, "tv_name"));
            host.command("tap iv_chat");
            assertEquals(DoctorInfoActivity.class, host.top().getClass());
            assertEquals("张伟", text(host, "tv_name"));
            assertEquals("角色：团队长", text(host, "tv_type"));
            assertEquals("江城互联网医院", text(host, "tv_org_name"));
            assertEquals("患者评价（2）", text(host, "tv_count"));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /**
     * This must be called with a chat on top, because 更多 and 聊天设置 belong to the chat screen.
     */
    private static void openSettings(AppRunner.AppHost host) throws Exception {
        host.command("tap tv_title_right"); // 更多
        host.command("item view_recycler 0"); // 聊天设置
        assertEquals(MessageSettingActivity.class, host.top().getClass());
    }
}
