package com.yx.hospitalonline.main;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yx.fingerprintlib.utils.SPUtil;
import com.luck.picture.lib.rxbus2.RxBus;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.utils.RxActivityTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


/** Shared steps of the main-shell and conversation-list tests. */
public final class MainTestSupport {
    private MainTestSupport() {
    }

    /** Starts the app from its launcher with an empty IM store (nobody signed in). */
    static AppRunner.AppHost start() throws Exception {
        // As in a fresh process: no screens or bus subscribers of earlier tests.
        RxActivityTool.finishAllActivity();
        Field bus = RxBus.class.getDeclaredField("sDefault");
        bus.setAccessible(true);
        bus.set(null, null);
        // No account remembered by an earlier test in this JVM: the launcher shows the full login.
        SPUtil.getInstance().remove("USER_ACCOUNT");
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        return host;
    }

    /** Logs in through LoginActivity with the account and password. */
    public static AppRunner.AppHost logIn(AppRunner.AppHost host, String phone, String password) throws Exception {
        host.command(host.find("tv_ok") != null ? "tap tv_ok" : "tap ll_ys"); // the first-start agreement dialog, else the box
        host.command("type et_phone " + phone);
        host.command("type et_input " + password);
        host.command("tap tv_login");
        host.waitIdle();
        return host;
    }

    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        return logIn(start(), phone, password);
    }

    static AppRunner.AppHost signInDoctor() throws Exception {
        return signIn("13800000001", "doctor123");
    }

    /** The conversation list (the IM list fragment's ListView) of the messages tab. */
    static ListView conversationList(AppRunner.AppHost host) {
        View frame = host.find("fl_conversation_list");
        assertNotNull(frame);
        ListView list = firstList(frame);
        assertNotNull(list);
        return list;
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The texts of a list row, in order (visible views only). */
    static List<String> texts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Lays the row out through the list's adapter, as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row that shows the text (a new message moves its conversation up as the clock goes). */
    static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) return row(list, i);
        }
        throw new AssertionError("no row " + text);
    }
}
