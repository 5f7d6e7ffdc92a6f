/*
 * Holds the steps the order tests share: starting and signing in the app, opening the nurse's
 * order list, reading an order's stored row and state, and reading text, row counts and row
 * positions from the screen. Store reads go through host.backend's store and are keyed by tjId;
 * screen reads go through host.find. rowWith lays its list out before searching, because only
 * attached children are examined.
 */
package com.yx.hospitalonline.orders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yx.hospitalonline.AppRunner;
import com.yx.hospitalonline.backend.Store;

/** Shared steps of the order tests. */
final class OrdersTestSupport {
    private OrdersTestSupport() {
    }

    /** Starts the app and logs in through LoginActivity. */
    static AppRunner.AppHost signIn(String phone, String password) throws Exception {
        AppRunner.AppHost host = AppRunner.AppHost.start();
        host.waitIdle();
        com.yx.hospitalonline.main.MainTestSupport.logIn(host, phone, password);
        // Only an account with more than one hospital gets the choice; for the others find returns
        // null and nothing is tapped.
        if (host.find("江城互联网医院") != null) host.command("tap 江城互联网医院"); // the nurse's two hospitals
        return host;
    }

    /** The nurse, signed in, on 我的 → 护理订单. */
    static AppRunner.AppHost nurseOrders() throws Exception {
        AppRunner.AppHost host = signIn("13800000002", "nurse123");
        host.command("tap rb_mine");
        host.command("tap tv_hldd");
        return host;
    }

    static JsonObject order(AppRunner.AppHost host, String tjId) {
        return host.backend.getStore().find("hlOrders", "tjId", tjId);
    }

    static String state(AppRunner.AppHost host, String tjId) {
        return Store.str(order(host, tjId), "state");
    }

    /** The text of the view of that id ("" when missing). */
    static String text(AppRunner.AppHost host, String id) {
        View v = host.find(id);
        // A missing view or one that is not a TextView gives "", so a wrong id fails as a text
        // mismatch instead of throwing.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    static int count(AppRunner.AppHost host, String listId) {
        RecyclerView rv = (RecyclerView) host.find(listId);
        // For a BaseQuickAdapter the data size is used, because its getItemCount can also count
        // header, footer or empty-view rows.
        if (rv != null && rv.getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter) {
            return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
        }
        // A missing list, or a list with no adapter, counts as 0.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The position of the list row showing that text, or -1. */
    static int rowWith(AppRunner.AppHost host, String listId, String text) {
        RecyclerView rv = (RecyclerView) host.find(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only children attached after the layout are searched and the first match wins, so a row
        // further down than 1920 pixels is reported as -1.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (contains(rv.getChildAt(i), text)) return rv.getChildAdapterPosition(rv.getChildAt(i));
        }
        return -1;
    }

    /**
     * A depth-first walk that matches any TextView whose text contains the substring.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (contains(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
