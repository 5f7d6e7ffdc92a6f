package com.yx.hospitalonline.chat;

import static org.junit.Assert.assertEquals;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;
import com.yx.hospitalonline.ui.im.IMManager;

import io.rong.imlib.model.Conversation;

/** Shared steps of the chat tests: sign in as the doctor, open a patient's chat. */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** Starts the app and logs in through LoginActivity as the doctor (13800000001). */
    static AppRunner.AppHost signInDoctor() throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        if (host.find("ll_ys") == null) host.command("back"); // the first-start agreement dialog
        host.command("tap ll_ys");
        host.command("type et_phone 13800000001");
        host.command("type et_input doctor123");
        host.command("tap tv_login");
        host.waitIdle();
        assertEquals(MainActivity.class, host.top().getClass());
        return host;
    }

    /** Opens the chat with a patient account as the app does (IMManager.startConversationIM). */
    static ChatActivity openChat(AppRunner.AppHost host, String targetId, String title) {
        IMManager.getInstance().startConversationIM(host.top(),
                Conversation.ConversationType.PRIVATE, targetId, title, new IMExtraBean());
        host.waitIdle();
        assertEquals(ChatActivity.class, host.top().getClass());
        return (ChatActivity) host.top();
    }
}
