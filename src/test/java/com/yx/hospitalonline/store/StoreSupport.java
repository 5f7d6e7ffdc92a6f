package com.yx.hospitalonline.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.ui.im.IMManager;
import com.yx.hospitalonline.bean.info.IMExtraBean;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;

import io.rong.imlib.model.Conversation;

/** Shared steps of the store, inspection, service pack and human resources tests. */
final class StoreSupport {
    private StoreSupport() {
    }

    /** Starts the app and logs in through LoginActivity as the doctor (13800000001). */
    static AppRunner.AppHost signInDoctor() throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        if (host.find("ll_ys") == null) host.command("back");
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

    /** Whether a shown view of the top screen has exactly this text. */
    static boolean shows(AppRunner.AppHost host, String text) {
        return find(host.top().getWindow().getDecorView(), text) != null;
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void finishAll(AppRunner.AppHost host) {
        if (host != null) host.waitIdle();
        for (int i = 0; i < 20 && host != null && host.top() != null; i++) {
            host.top().finish();
            host.settle();
        }
        io.rong.imlib.IMStore.getInstance().clear();
        if (host != null) host.close();
    }
}
