package com.yx.hospitalonline.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yx.hospitalonline.AppRunner;

/** Shared steps of the store, inspection, service pack and human resources tests. */
final class StoreSupport {
    private StoreSupport() {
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
