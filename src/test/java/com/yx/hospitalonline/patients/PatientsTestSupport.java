package com.yx.hospitalonline.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.yx.fingerprintlib.utils.SPUtil;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;

import java.util.List;

/** Shared steps of the patients tests: sign in as the seeded doctor and reach the patients tab. */
final class PatientsTestSupport {

    private PatientsTestSupport() {
    }

    /** Starts the app, logs in with the doctor's account and password, and opens the patients tab. */
    static AppRunner.AppHost patientsTab() throws Exception {
        // SPUtil keeps the preferences of the first test's application in statics; a fresh start
        // must not see an account remembered by an earlier test.
        for (String name : new String[]{"sInstance", "sContext"}) {
            java.lang.reflect.Field f = SPUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        // The agreement dialog shows until it was once accepted (kept in the login_data
        // preferences); otherwise the agreement row is ticked by hand.
        boolean dialog = host.find("tv_ok") != null;
        if (dialog) {
            host.command("tap tv_ok");
        }
        host.command("tap 密码登录");
        host.command("type et_phone 13800000001");
        host.command("type et_input doctor123");
        if (!dialog) {
            host.command("tap ll_ys");
        }
        host.command("tap tv_login");
        assertEquals(MainActivity.class, host.top().getClass());
        host.command("tap rb_patient");
        return host;
    }

    /** The visible screen (activity, views and texts) after laying out the top window. */
    static String screen(AppRunner.AppHost host) throws Exception {
        host.settle(); // a layout still due comes first, so that this one is what the screen lists
        Activity top = host.top();
        android.view.View root = top.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return host.screen();
    }

    /** Taps the row of the list (by id) with a text starting with the given one. */
    static void tapRow(AppRunner.AppHost host, String listId, String text) throws Exception {
        for (int tries = 0; tries < 30; tries++) { // a list reloading in the background gets its rows late
            screen(host);
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find(listId);
            assertNotNull(listId, list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    host.command("item " + listId + " " + list.getChildAdapterPosition(list.getChildAt(i)));
                    return;
                }
            }
            Thread.sleep(100);
            host.waitIdle();
        }
        throw new AssertionError("no row showing " + text + " in " + listId);
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Types the text and presses the keyboard's action key in the field (the search screens search on it). */
    static void search(AppRunner.AppHost host, String fieldId, String text) throws Exception {
        host.command("type " + fieldId + " " + text);
        host.command("key " + fieldId);
    }

    /** The first row of the backend table whose column has the value, or null. */
    static JsonObject row(AppRunner.AppHost host, String table, String column, String value) {
        return host.backend.getStore().find(table, column, value);
    }

    static List<JsonObject> rows(AppRunner.AppHost host, String table, String column, String value) {
        return host.backend.getStore().where(table, column, value);
    }
}
