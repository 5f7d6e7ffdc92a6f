package com.yx.hospitalonline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.message.SearchActivity;

import android.app.AlertDialog;

import com.yx.hospitalonline.ui.im.SubConversationListActivity;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J5: the messages tab lists the doctor's consult conversations with unread counts. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConversationListTest {

    @Test
    public void seededConsultsShowWithUnreadCountsAndOpenTheChat() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        assertEquals(MainActivity.class, host.top().getClass());
        ListView list = MainTestSupport.conversationList(host);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: 陈明 (two unread today), then 刘洋 (one unread since the doctor's reply).
        List<String> first = MainTestSupport.texts(MainTestSupport.row(list, 0));
        assertTrue(first.toString(), first.contains("陈明") && first.contains("2")
                && first.contains("早上量的是150/95"));
        List<String> second = MainTestSupport.texts(MainTestSupport.row(list, 1));
        assertTrue(second.toString(), second.contains("刘洋") && second.contains("1"));
        // 待回复 counts the unread messages of all conversations.
        assertTrue(((TextView) host.find("tv_reply")).getText().toString().contains("3"));

        // A patient's message arrives: its conversation shows it with one more unread, and 待回复
        // counts it at once.
        host.command("message 3003_1001 医生，我头还有点晕");
        List<String> arrived = MainTestSupport.texts(MainTestSupport.rowOf(list, "刘洋"));
        assertTrue(arrived.toString(), arrived.contains("医生，我头还有点晕") && arrived.contains("2"));
        assertTrue(((TextView) host.find("tv_reply")).getText().toString().contains("4"));

        // A tap opens the consult's chat (its IM group) with the consult's actions.
        host.command("tap 陈明");
        assertEquals(ChatActivity.class, host.top().getClass());
        assertEquals("3001_1001", host.top().getIntent().getData().getQueryParameter("targetId"));
        assertNotNull(host.screen(), host.find("tv_reception"));
        // Back on the tab, 陈明's two messages are read.
        host.command("back");
        assertTrue(((TextView) host.find("tv_reply")).getText().toString().contains("2"));
    }

    /**
     * The 待接诊 counter lists the waiting consult's chat; search (the keyboard's search key) finds
     * the consults' chats by their words.
     */
    @Test
    public void countersAndSearchFindTheConsults() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        assertTrue(((TextView) host.find("tv_treat")).getText().toString().contains("1"));
        host.command("tap tv_treat");
        ListView waiting = (ListView) host.find("view_message_list");
        assertNotNull(waiting);
        assertEquals(1, waiting.getAdapter().getCount());
        assertTrue(MainTestSupport.texts(MainTestSupport.row(waiting, 0)).contains("陈明"));
        host.command("back");

        host.command("tap edit_search");
        assertEquals(SearchActivity.class, host.top().getClass());
        host.command("type edit_search 没有这个词");
        host.command("key edit_search");
        assertEquals("没有找到相关内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        host.command("type edit_search 血压");
        host.command("key edit_search");
        assertNotNull(host.find("咨询记录"));
        assertNotNull(host.find("陈明"));
        host.command("item recycler_search 1");
        assertEquals(ChatActivity.class, host.top().getClass());
        assertEquals("3001_1001", host.top().getIntent().getData().getQueryParameter("targetId"));

        // 咨询记录 are the consults' chats, as 查看更多 lists them: the patients' private chats with
        // the words are not among them (title and two rows, no 查看更多).
        host.command("back");
        host.command("message 201 药吃完了");
        host.command("message 202 药吃完了");
        host.command("type edit_search 药");
        host.command("key edit_search");
        assertEquals(host.screen(), 3, ((RecyclerView) host.find("recycler_search")).getAdapter().getItemCount());
        host.command("tap 刘洋");
        assertEquals(ChatActivity.class, host.top().getClass());
        assertEquals("group", host.top().getIntent().getData().getPathSegments().get(1));
        assertEquals("3003_1001", host.top().getIntent().getData().getQueryParameter("targetId"));
    }

    /** Long press offers the SDK's menu: pinning moves a conversation first, deleting removes it. */
    @Test
    public void longPressPinsAndDeletesAConversation() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        ListView list = MainTestSupport.conversationList(host);
        host.command("hold 刘洋");
        chooseInLatestDialog(host, "置顶聊天");
        assertTrue(MainTestSupport.texts(MainTestSupport.row(list, 0)).contains("刘洋"));
        assertTrue(IMStore.getInstance().getConversation(Conversation.ConversationType.GROUP, "3003_1001").isTop());

        host.command("hold 刘洋");
        chooseInLatestDialog(host, "删除会话");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(MainTestSupport.texts(MainTestSupport.row(list, 0)).contains("陈明"));
    }

    /** System messages fold into one row that opens the sub-list of system conversations. */
    @Test
    public void systemConversationsOpenInASubList() throws Exception {
        AppRunner.AppHost host = MainTestSupport.signInDoctor();
        host.command("message system 您有一条新的问诊订单");
        ListView list = MainTestSupport.conversationList(host);
        assertEquals(3, list.getAdapter().getCount());
        host.command("tap 您有一条新的问诊订单");
        assertEquals(SubConversationListActivity.class, host.top().getClass());
        assertNotNull(host.find("您有一条新的问诊订单"));
        assertNull(host.screen(), host.find("陈明")); // only the row's type: no consult's chat
    }

    private static void chooseInLatestDialog(AppRunner.AppHost host, String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                host.waitIdle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}
