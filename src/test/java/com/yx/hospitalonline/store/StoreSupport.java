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
        layout(host);
        return find(host.top().getWindow().getDecorView(), text) != null;
    }

    /** Fails, with the screen, unless a shown view of the top screen has exactly this text. */
    static void assertShows(AppRunner.AppHost host, String text) {
        if (!shows(host, text)) throw new AssertionError("not shown: " + text + "\n" + host.screen());
    }

    /** The rows of the list whose adapter is of the given class, once it has loaded some (up to 5 s). */
    static java.util.List<?> awaitRows(AppRunner.AppHost host, Class<?> adapter) throws Exception {
        for (int i = 0; i < 50; i++) {
            androidx.recyclerview.widget.RecyclerView list = null;
            for (View w : host.windows()) {
                if (list == null) list = listOf(w, adapter);
            }
            if (list != null) {
                java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                if (!rows.isEmpty()) return rows;
            }
            Thread.sleep(100);
            host.command("wait");
        }
        throw new AssertionError("no rows in the list of " + adapter.getSimpleName() + "\n" + host.screen());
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

    /** Taps the view childId of row pos (adapter position) of the list listId on the top screen. */
    static void tapIn(AppRunner.AppHost host, String listId, int pos, String childId) throws Exception {
        View list = host.find(listId);
        if (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            throw new AssertionError("no list " + listId + "\n" + host.screen());
        }
        tapRow(host, (androidx.recyclerview.widget.RecyclerView) list, pos, childId);
    }

    /** Taps the view childId of row pos of the list whose adapter is of the given class. */
    static void tapIn(AppRunner.AppHost host, Class<?> adapter, int pos, String childId) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = null;
        for (View w : host.windows()) {
            if (list == null) list = listOf(w, adapter);
        }
        if (list == null) throw new AssertionError("no list of " + adapter.getSimpleName() + "\n" + host.screen());
        tapRow(host, list, pos, childId);
    }

    private static androidx.recyclerview.widget.RecyclerView listOf(View v, Class<?> adapter) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView
                && adapter.isInstance(((androidx.recyclerview.widget.RecyclerView) v).getAdapter())) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView f = listOf(((ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void tapRow(AppRunner.AppHost host, androidx.recyclerview.widget.RecyclerView list, int pos,
                               String childId) throws Exception {
        layout(host);
        androidx.recyclerview.widget.RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        if (h == null) throw new AssertionError("no row " + pos + " (" + list.getAdapter().getItemCount() + " rows, "
                + list.getWidth() + "x" + list.getHeight() + " " + chain(list) + ")\n" + host.screen());
        int id = list.getResources().getIdentifier(childId, "id", list.getContext().getPackageName());
        View child = h.itemView.findViewById(id);
        if (child == null) throw new AssertionError("no " + childId + " in row " + pos + "\n" + host.screen());
        child.performClick();
        host.command("wait");
    }

    private static String chain(View v) {
        StringBuilder b = new StringBuilder();
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            b.append(p.getClass().getSimpleName()).append(' ').append(p.getWidth()).append('x').append(p.getHeight())
                    .append(p.isLayoutRequested() ? " req" : "").append(" < ");
        }
        return b.toString();
    }

    /** Taps the clickable view (a chat card) that shows text, as a finger would. */
    static void tapCard(AppRunner.AppHost host, String text) throws Exception {
        layout(host);
        View v = null;
        for (View w : host.windows()) {
            if (v == null) v = find(w, text);
        }
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("no card showing " + text + "\n" + host.screen());
        v.performClick();
        host.command("wait");
    }

    /** Lays the windows out as a frame would, so lists have their rows. */
    private static void layout(AppRunner.AppHost host) {
        for (View w : host.windows()) {
            w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            w.layout(0, 0, 1080, 1920);
        }
    }

    /** Ends the screens above the first of the given class. */
    static void backTo(AppRunner.AppHost host, Class<?> screen) {
        for (int i = 0; i < 20 && host.top() != null && host.top().getClass() != screen; i++) {
            host.top().finish();
            host.settle();
        }
        host.waitIdle();
    }

    static void finishAll(AppRunner.AppHost host) {
        if (host != null) host.waitIdle();
        for (int i = 0; i < 20 && host != null && host.top() != null; i++) {
            host.top().finish();
            host.settle();
        }
        if (host != null) host.close();
    }
}
