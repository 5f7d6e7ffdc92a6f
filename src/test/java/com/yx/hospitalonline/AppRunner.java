package com.yx.hospitalonline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yx.hospitalonline.backend.BackendServer;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.injection.component.ApplicationComponent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, from its launcher activity, under Robolectric, and reads user
 * actions from standard input, one a line, printing the screen after each:
 * screen | tap ID-or-TEXT | type ID TEXT | item LIST-ID POSITION | back | wait | shot FILE.png | quit.
 * The backend stand-in is started first (see {@link AppHost}). Not a test: run it with run.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRunner {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        System.out.println(host.screen());
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit") || line.equals("exit")) break;
            try {
                String out = host.command(line);
                if (out != null) System.out.println(out);
            } catch (Throwable e) {
                System.out.println("error: " + e);
                for (StackTraceElement el : e.getStackTrace()) {
                    if (el.getClassName().startsWith("com.yx") || el.getClassName().startsWith("io.rong")) {
                        System.out.println("    at " + el);
                    }
                }
            }
            System.out.println(host.screen());
        }
    }

    /** The host's part: the activity stack, the windows on top, and the user's actions. */
    public static class AppHost {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private CharSequence lastToast;

        /** The backend stand-in this host started, or null when one was already listening. */
        public BackendServer backend;

        /**
         * Starts the backend stand-in (a fresh one on a free port, or with -Dbackend.port on that
         * port, sharing one already listening there), points the app's server address setting at
         * it, then the launcher activity.
         */
        public static AppHost start() {
            AppHost host = new AppHost();
            int port = Integer.getInteger(BackendServer.PORT_PROPERTY, 0);
            String url = "http://127.0.0.1:" + port + "/";
            try {
                host.backend = new BackendServer(port).start();
                url = host.backend.getBaseUrl();
            } catch (java.io.IOException e) {
                System.out.println("backend: using the one on port " + port + " (" + e.getMessage() + ")");
            }
            System.setProperty(DataLayer.SERVER_URL_PROPERTY, url);
            ApplicationComponent.Instance.set(new ApplicationComponent(new DataLayer(url)));
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity");
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            host.push(launch);
            host.settle();
            return host;
        }

        /** Destroys the activities this host started, top first, and stops its backend stand-in. */
        public void close() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                try {
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                } catch (Throwable ignored) {
                }
            }
            stack.clear();
            if (backend != null) backend.stop();
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        @SuppressWarnings("unchecked")
        private void push(Intent intent) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                        intent.getComponent().getClassName());
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
                // As on a phone: the screen below pauses, the new one comes up, the one below stops.
                ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                boolean cover = below != null && !below.get().isFinishing() && !stopped.contains(below);
                if (cover) below.pause();
                stack.add(c);
                c.setup();
                if (cover) {
                    below.stop();
                    stopped.add(below);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("cannot start " + intent.getComponent());
            }
        }

        /** Idles the main looper and does the host's part until nothing changes. */
        public void settle() {
            for (int round = 0; round < 50; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean changed = false;
                // Every start is recorded once for the app; one made for a result is recorded
                // with its request code too. The caller is the activity on top.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    // An implicit start (e.g. a rong:// conversation URI) goes to the app's
                    // activity whose intent filter takes it, as the system would resolve it.
                    ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                    if (ri != null && ri.activityInfo != null && RuntimeEnvironment.getApplication()
                            .getPackageName().equals(ri.activityInfo.packageName)) {
                        next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    }
                }
                if (next != null && next.getComponent() != null) {
                    Activity caller = top();
                    ShadowActivity.IntentForResult r = caller == null ? null
                            : shadowOf(caller).getNextStartedActivityForResult();
                    push(next);
                    if (r != null && r.requestCode >= 0) {
                        forResult.put(top(), new Object[]{caller, r.requestCode, next});
                    }
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().isFinishing() || c.get().isDestroyed()) {
                        stack.remove(i);
                        finish(c, i > 0 ? stack.get(i - 1).get() : null);
                        if (i == stack.size() && !stack.isEmpty()) {
                            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                            if (stopped.remove(back)) back.restart();
                            back.resume();
                        }
                        changed = true;
                    }
                }
                CharSequence toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && toast != lastToast) {
                    lastToast = toast;
                    System.out.println("toast: " + toast);
                }
                if (!changed) return;
            }
        }

        private final java.util.Map<Activity, Object[]> forResult = new java.util.HashMap<>();
        private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

        private void finish(ActivityController<? extends Activity> c, Activity below) {
            Activity a = c.get();
            Object[] caller = forResult.remove(a);
            ShadowActivity sa = shadowOf(a);
            if (!a.isDestroyed()) {
                try {
                    if (!stopped.remove(c)) c.pause().stop();
                } catch (Throwable ignored) {
                    // already paused by the app's own finish()
                }
                try {
                    c.destroy();
                } catch (Throwable ignored) {
                }
            }
            if (caller != null) {
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[2], sa.getResultCode(),
                        sa.getResultIntent());
            }
        }

        /** Waits until no main-looper message is due and no app thread is busy (10 s at most). */
        public void waitIdle() {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                settle();
                if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    settle();
                    if (!busy()) return;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static boolean busy() {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String n = t.getName();
                if (t == Thread.currentThread() || n.contains("RenderThread")) continue;
                if ((n.startsWith("Rx") || n.startsWith("OkHttp") || n.startsWith("pool-"))
                        && t.getState() == Thread.State.RUNNABLE) {
                    return true;
                }
            }
            return false;
        }

        /** The attached windows, bottom first: the activity's decor, then dialogs and popups. */
        @SuppressWarnings("unchecked")
        public List<View> windows() {
            List<View> out = new ArrayList<>();
            try {
                Class<?> g = Class.forName("android.view.WindowManagerGlobal");
                Object global = g.getMethod("getInstance").invoke(null);
                Field f = g.getDeclaredField("mViews");
                f.setAccessible(true);
                for (View v : (List<View>) f.get(global)) {
                    if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) out.add(v);
                }
            } catch (Exception e) {
                if (top() != null) out.add(top().getWindow().getDecorView());
            }
            // Windows of activities below the top one are hidden; the top activity's own window
            // comes first, then its dialogs and popups in the order they were added.
            Activity top = top();
            List<View> shown = new ArrayList<>();
            if (top != null) shown.add(top.getWindow().getDecorView());
            List<View> below = new ArrayList<>();
            for (ActivityController<? extends Activity> c : stack) {
                // An activity's decor has a DecorContext, not the activity, as its context.
                if (c.get() != top && c.get().getWindow() != null) below.add(c.get().getWindow().getDecorView());
            }
            for (View v : out) {
                Activity owner = activityOf(v.getContext());
                if (!shown.contains(v) && !below.contains(v) && (owner == null || owner == top)) shown.add(v);
            }
            return shown;
        }

        private static Activity activityOf(android.content.Context c) {
            while (c instanceof android.content.ContextWrapper) {
                if (c instanceof Activity) return (Activity) c;
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            return null;
        }

        public String command(String line) throws Exception {
            String[] p = line.split("\\s+", 3);
            String out = null;
            switch (p[0]) {
                case "screen":
                    break;
                case "tap": {
                    View v = find(line.substring(4).trim());
                    if (v == null) return "no view " + line.substring(4).trim();
                    // A finger lands on the nearest clickable view under it.
                    while (!v.isClickable() && v.getParent() instanceof View
                            && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
                    if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) { // a list row
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                        int pos = list.getPositionForView(v);
                        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    } else v.performClick();
                    break;
                }
                case "type": {
                    View v = find(p[1]);
                    if (!(v instanceof EditText)) return "no text field " + p[1];
                    v.requestFocus();
                    ((EditText) v).setText(p.length > 2 ? p[2] : "");
                    break;
                }
                case "item": {
                    View v = find(p[1]);
                    int pos = Integer.parseInt(p[2].trim());
                    if (v instanceof RecyclerView) {
                        RecyclerView rv = (RecyclerView) v;
                        rv.scrollToPosition(pos);
                        layout(rv.getRootView());
                        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
                        if (h == null) return "no item " + pos;
                        h.itemView.performClick();
                    } else if (v instanceof AbsListView) {
                        AbsListView lv = (AbsListView) v;
                        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos,
                                lv.getItemIdAtPosition(pos));
                    } else {
                        return "no list " + p[1];
                    }
                    break;
                }
                case "back": {
                    List<View> w = windows();
                    if (w.size() > 1) {
                        View topWindow = w.get(w.size() - 1);
                        topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    } else if (top() != null) {
                        top().onBackPressed();
                    }
                    break;
                }
                case "wait":
                    waitIdle();
                    break;
                case "shot":
                    shot(p[1]);
                    out = "wrote " + p[1];
                    break;
                default:
                    return "unknown command: " + p[0];
            }
            settle();
            waitIdle();
            return out;
        }

        private static void layout(View root) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }

        /** A view by id name or by its text (hint for an empty field), top window first. */
        public View find(String key) {
            List<View> w = windows();
            for (int i = w.size() - 1; i >= 0; i--) {
                View v = find(w.get(i), key, true);
                if (v == null) v = find(w.get(i), key, false);
                if (v != null) return v;
            }
            return null;
        }

        private View find(View v, String key, boolean byId) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (byId ? key.equals(idName(v)) : key.equals(text(v))) return v;
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View f = find(g.getChildAt(i), key, byId);
                    if (f != null) return f;
                }
            }
            return null;
        }

        private static String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                return null;
            }
        }

        private static String text(View v) {
            if (!(v instanceof TextView)) return v.getContentDescription() == null ? null : v.getContentDescription().toString();
            TextView t = (TextView) v;
            if (t.getText().length() > 0) return t.getText().toString();
            return t.getHint() == null ? null : t.getHint().toString();
        }

        /** The activity, then each visible view of each window: id, class and text. */
        public String screen() {
            settle();
            StringBuilder sb = new StringBuilder("== ").append(top() == null ? "(no activity)" : top().getClass().getName()).append('\n');
            List<View> w = windows();
            for (int i = 0; i < w.size(); i++) {
                if (i > 0) sb.append("-- window ").append(i).append('\n');
                dump(w.get(i), sb, 1);
            }
            return sb.toString();
        }

        private void dump(View v, StringBuilder sb, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            String id = idName(v);
            String t = text(v);
            if (id != null || t != null) {
                for (int i = 0; i < depth; i++) sb.append("  ");
                sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
                if (t != null) sb.append(" \"").append(t.replace('\n', ' ')).append('"');
                if (v instanceof EditText && ((EditText) v).getText().length() == 0) sb.append(" (empty)");
                sb.append('\n');
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, depth + 1);
            }
        }

        /** Draws the windows into one picture and writes it as PNG. */
        public void shot(String file) throws Exception {
            List<View> w = windows();
            View base = w.get(0);
            int width = base.getWidth() > 0 ? base.getWidth() : 1080;
            int height = base.getHeight() > 0 ? base.getHeight() : 1920;
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            for (View v : w) {
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                canvas.save();
                canvas.translate(loc[0], loc[1]);
                v.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
