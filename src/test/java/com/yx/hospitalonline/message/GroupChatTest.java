/*
 * Walks the doctor through a rehabilitation team's pages and its IM group's settings. The tests
 * check the beans behind RecyclerViews and the rows in the backend's store rather than rendered
 * text. Each test signs in, runs host commands, and on any Throwable prints the current screen and
 * rethrows. tearDown closes the host after every test, so the next sign-in starts over.
 * openGroupSettings reaches MessageSettingForGroupActivity through 团队订单 and the chat's 更多 menu.
 * rows returns a BaseQuickAdapter's data list by view id, and names joins the member tiles' names.
 */
package com.yx.hospitalonline.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.backend.Store;
import com.yx.hospitalonline.bean.result.GroupUserBean;
import com.yx.hospitalonline.bean.result.KfItemsByTeamIdBean;
import com.yx.hospitalonline.bean.result.KfProductlist;
import com.yx.hospitalonline.bean.result.UserInfo;
import com.yx.hospitalonline.ui.followup.MyGroupDetailActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.message.ChooseGroupMemberActivity;
import com.yx.hospitalonline.ui.message.MessageSettingForGroupActivity;
import com.yx.hospitalonline.ui.message.MyGroupActivity;
import com.yx.hospitalonline.ui.order.MyGroupServiceDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J22: a rehabilitation team's detail and service item, its group chat's settings and inviting a team member. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on the screen
public class GroupChatTest {
    /**
     * Each test assigns this field so tearDown can close it. It stays null if sign-in throws, and
     * finish skips a null host.
     */
    private AppRunner.AppHost host;

    @After
    public void tearDown() {
        // finish waits for the looper to go idle before closing, so pending work from the test
        // does not run into the next one.
        MessageSupport.finish(host);
    }

    @Test
    public void teamServicesGroupSettingsAndInvite() throws Exception {
        host = MessageSupport.signInDoctor();
        try {
            // my groups → the team's service items tab
            host.command("tap rb_mine");
            // The second row of the person tab's list opens my groups, as the class check
            // confirms.
            host.command("item rv_person_view 1");
            assertEquals(MyGroupActivity.class, host.top().getClass());
            host.command("item rv_list 0");
            assertEquals(MyGroupDetailActivity.class, host.top().getClass());
            // rl_right switches the team detail to its service items panel, which is why ll_right
            // must now be visible.
            host.command("tap rl_right");
            assertEquals(View.VISIBLE, host.find("ll_right").getVisibility());
            List<?> items = rows(host, "rv_right_list");
            assertEquals(1, items.size());
            assertEquals("高血压随访包", ((KfItemsByTeamIdBean) items.get(0)).getNAME());
            // Tapping the item's own text opens its detail, whose product list is again read from
            // adapter data.
            host.command("tap 高血压随访包");
            assertEquals(MyGroupServiceDetailActivity.class, host.top().getClass());
            List<?> products = rows(host, "rv_list");
            assertEquals(2, products.size());
            assertEquals("高血压随访包（三个月）", ((KfProductlist) products.get(0)).getPRODUCT_NAME());
            // Three backs unwind the service detail, the team detail and my groups, in that order,
            // back to MainActivity.
            host.command("back");
            host.command("back");
            host.command("back");
            assertEquals(MainActivity.class, host.top().getClass());

            // the team's group chat with 陈明 → 更多 → group settings: patient, receiver, me, the add tile
            openGroupSettings(host);
            assertEquals(View.VISIBLE, host.find("tv_quit").getVisibility());
            // names ends every name with a comma, so three members give "陈明,李娜,张伟,". The add tile,
            // which has another item type, adds nothing.
            assertEquals("陈明,李娜,张伟,", names(host));

            // invite 王芳: the members already in the group come checked and disabled
            host.command("item rv_list 3");
            assertEquals(ChooseGroupMemberActivity.class, host.top().getClass());
            List<?> team = rows(host, "rv_list");
            assertEquals(3, team.size());
            // Team members already in the group have enableStatus false. The one not yet in it,
            // team.get(2), stays enabled and can be checked.
            assertFalse(((UserInfo) team.get(0)).getEnableStatus());
            assertTrue(((UserInfo) team.get(2)).getEnableStatus());
            host.command("tap iv_item_check 3"); // 王芳
            // host.screen() is the failure message, so a missing text prints the whole screen.
            assertNotNull(host.screen(), host.find("角色：团队长"));
            assertTrue(((UserInfo) team.get(2)).getCheckStatus());
            host.command("tap tv_title_right");
            assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
            assertEquals(MessageSettingForGroupActivity.class, host.top().getClass());
            assertEquals("陈明,李娜,张伟,王芳,", names(host));
            // The invite adds exactly one imGroupMembers row for user 103. A second row would make
            // this count 2.
            assertEquals(1, host.backend.getStore().filter("imGroupMembers",
                    m -> "103".equals(Store.str(m, "USER_ID"))).size());
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    @Test
    public void inviteNobodyAndLeaveTheGroup() throws Exception {
        host = MessageSupport.signInDoctor();
        try {
            openGroupSettings(host);
            // a tap on a member already in the group changes nothing; nothing new chosen
            host.command("item rv_list 3");
            host.command("tap iv_item_check");
            host.command("tap tv_title_right");
            // With nothing newly chosen, confirming shows 请选择成员 and the chooser stays on top.
            assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
            assertEquals(ChooseGroupMemberActivity.class, host.top().getClass());
            host.command("back");

            // leaving the group
            host.command("tap tv_quit");
            assertEquals("退群成功", ShadowToast.getTextOfLatestToast());
            assertEquals(ChatActivity.class, host.top().getClass());
            assertNull(host.backend.getStore().find("imGroupMembers", m -> "101".equals(Store.str(m, "USER_ID"))));
        } catch (Throwable t) {
            System.out.println(host.screen());
            throw t;
        }
    }

    /** The rehabilitation team consultation of 陈明 (team 801), from 团队订单: its IM group holds him, the receiver and the doctor. */
    private static void openGroupSettings(AppRunner.AppHost host) throws Exception {
        // The path runs from the person tab through 团队订单 and the first order's 问诊 to the team's
        // group chat. From there, 更多 and 聊天设置 lead to the group settings.
        host.command("tap rb_mine");
        host.command("tap tv_tddd"); // 团队订单
        host.command("item rv_recycler_view 0");
        host.command("tap tv_status_tips"); // 问诊
        assertEquals(ChatActivity.class, host.top().getClass());
        host.command("tap tv_title_right"); // 更多
        host.command("item view_recycler 0"); // 聊天设置
        assertEquals(MessageSettingForGroupActivity.class, host.top().getClass());
    }

    private static List<?> rows(AppRunner.AppHost host, String listId) {
        // The view must be a RecyclerView whose adapter is a BaseQuickAdapter, otherwise the casts
        // throw ClassCastException.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) host.find(listId)).getAdapter()).getData();
    }

    /** The member tiles' names in order (the add tile has none). */
    private static String names(AppRunner.AppHost host) {
        StringBuilder b = new StringBuilder();
        for (Object o : rows(host, "rv_list")) {
            GroupUserBean u = (GroupUserBean) o;
            // Item type 0 marks a member tile, and any other type, such as the add tile, is
            // skipped.
            if (u.getItemType() == 0) {
                b.append(u.getNAME_CN()).append(',');
            }
        }
        return b.toString();
    }
}
