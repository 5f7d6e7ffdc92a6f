package com.yx.hospitalonline.inspection;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.MainActivity;
import com.yx.hospitalonline.backend.Store;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Shared steps of the inspection and human resources tests. */
final class InspectionSupport {
    private InspectionSupport() {
    }

    /** Starts the app and logs in through LoginActivity with the account and password. */
    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        com.yx.hospitalonline.main.MainTestSupport.logIn(host, phone, password);
        assertEquals(host.screen(), MainActivity.class, host.top().getClass());
        return host;
    }

    /** Whether a shown text view of the top screen or its dialogs contains text. */
    static boolean shows(AppRunner.AppHost host, String text) {
        layout(host);
        for (View w : host.windows()) {
            if (find(w, text) != null) return true;
        }
        return false;
    }

    /** Lays the windows out as a frame would (lists bind the rows they got since). */
    static void layout(AppRunner.AppHost host) {
        for (View w : host.windows()) {
            w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            w.layout(0, 0, 1080, 1920);
        }
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The text of the view with that id on the top screen. */
    static String text(AppRunner.AppHost host, String id) {
        layout(host);
        View v = host.find(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** The newest application (productOrders row) in the backend's state. */
    static JsonObject lastApplication(AppRunner.AppHost host) {
        List<JsonObject> rows = host.backend.getStore().table("productOrders");
        return rows.get(rows.size() - 1);
    }

    /** A row of text columns from name, value pairs. */
    static JsonObject row(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    static String str(JsonObject row, String column) {
        return Store.str(row, column);
    }

    /** Ends every screen the host started and stops its backend. */
    static void finishAll(AppRunner.AppHost host) {
        if (host == null) return;
        host.waitIdle();
        for (int i = 0; i < 20 && host.top() != null; i++) {
            host.top().finish();
            host.settle();
        }
        host.close();
    }
}
