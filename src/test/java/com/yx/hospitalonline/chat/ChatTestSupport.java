package com.yx.hospitalonline.chat;

import static org.junit.Assert.assertEquals;

import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.ui.im.ChatActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/** Shared steps of the chat tests: sign in as the doctor, open a patient's chat. */
public final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** Starts the app and logs in through LoginActivity as the doctor (13800000001). */
    public static AppRunner.AppHost signInDoctor() throws Exception {
        return signIn("13800000001", "doctor123");
    }

    /** Starts the app and logs in through LoginActivity with that account. */
    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        com.yx.hospitalonline.main.MainTestSupport.logIn(host, phone, password);
        assertEquals(MainActivity.class, host.top().getClass());
        return host;
    }

    /** Opens the chat titled name as the user does: its row in the 消息 tab's conversation list. */
    public static void openChat(AppRunner.AppHost host, String name) throws Exception {
        host.command("tap " + name);
        assertEquals(host.screen(), ChatActivity.class, host.top().getClass());
    }

    /** A small JPEG picture file, as a user's photo. */
    static java.io.File picture() throws Exception {
        java.io.File f = java.io.File.createTempFile("picture", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The first row of the first list (rv_recycler_view) on the top screen: what it loaded. */
    static Object firstRow(AppRunner.AppHost host) {
        View v = host.find("rv_recycler_view");
        if (!(v instanceof androidx.recyclerview.widget.RecyclerView)) throw new AssertionError("no list\n" + host.screen());
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> a =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((androidx.recyclerview.widget.RecyclerView) v).getAdapter();
        if (a == null || a.getData().isEmpty()) throw new AssertionError("empty list\n" + host.screen());
        return a.getData().get(0);
    }

    /**
     * Taps the add tile (row 0) of the report's picture grid listId, allows the location and then
     * the gallery's storage, and picks a picture.
     */
    static void pickPicture(AppRunner.AppHost host, String listId) throws Exception {
        View v = host.find(listId);
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) v;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.yx.hospitalonline.R.id.iv_images).performClick();
        host.waitIdle();
        host.command("allow");
        host.command("allow");
        host.command("pick " + picture());
    }

    /** The stored messages of the chat with targetId (a group's id has "_"), oldest first. */
    static List<Message> messages(String targetId) {
        return IMStore.getInstance().getMessages(targetId.contains("_")
                ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE, targetId);
    }

    /** The newest stored message of that chat, or null. */
    static MessageContent last(String targetId) {
        List<Message> m = messages(targetId);
        return m.isEmpty() ? null : m.get(m.size() - 1).getContent();
    }

    /** Whether a text view containing text is on the top screen (laid out first, as a frame would). */
    static boolean shows(AppRunner.AppHost host, String text) {
        for (View w : host.windows()) {
            w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            w.layout(0, 0, 1080, 1920);
        }
        for (View w : host.windows()) {
            if (findText(w, text) != null) return true;
        }
        return false;
    }

    /** Taps the clickable view (a message card, a list row) that shows text. */
    static void tapCard(AppRunner.AppHost host, String text) {
        View v = null;
        for (View w : host.windows()) {
            if (v == null) v = findText(w, text);
        }
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("no card showing " + text + "\n" + host.screen());
        v.performClick();
        host.waitIdle();
    }

    /** Ends every activity the host started (their listeners go with them) and forgets the IM state. */
    static void finishAll(AppRunner.AppHost host) {
        if (host != null) host.waitIdle(); // answers still on their way land before the screens go
        for (int i = 0; i < 20 && host != null && host.top() != null; i++) {
            host.top().finish();
            host.settle();
        }
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
