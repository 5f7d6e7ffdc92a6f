package com.yx.hospitalonline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.yx.hospitalonline.backend.BackendServer;
import com.yx.hospitalonline.injection.DataLayer;
import com.yx.hospitalonline.injection.component.ApplicationComponent;
import com.contrarywind.view.WheelView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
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
 * screen | tap ID-or-TEXT [N] | hold ID-or-TEXT [N] | type ID TEXT | key ID | draw ID | item LIST-OR-WHEEL-ID POSITION |
 * allow | deny | pick FILE | finger [other] | message TARGET-ID TEXT | kick | back | wait | shot FILE.png | quit.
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
        private android.widget.Toast lastToast;

        /** The host started last in this process. */
        private static AppHost current;

        /** The backend stand-in this host started, or null when one was already listening. */
        public BackendServer backend;

        /**
         * Starts the backend stand-in (a fresh one on a free port, or with -Dbackend.port on that
         * port, sharing one already listening there), points the app's server address setting at
         * it, then the launcher activity.
         */
        public static AppHost start() {
            // As a new process of the app: the host before (an earlier test's) is gone, and the
            // IM SDK's memory with it (conversations come again from the server at login).
            if (current != null) current.close();
            IMStore.getInstance().clear();
            AppHost host = current = new AppHost();
            int port = Integer.getInteger(BackendServer.PORT_PROPERTY, 0);
            String url = "http://127.0.0.1:" + port + "/";
            try {
                host.backend = new BackendServer(port).start();
                url = host.backend.getBaseUrl();
            } catch (java.io.IOException e) {
                System.out.println("backend: using the one on port " + port + " (" + e.getMessage() + ")");
            }
            // Work that an earlier start left on its way (a test ends once it has seen its result)
            // lands before this start, and its toasts and screens go with it.
            long end = System.currentTimeMillis() + 30000;
            while (Work.busy() && System.currentTimeMillis() < end) java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // dropped: started by a screen of the earlier start
            }
            ShadowToast.reset();
            // The app's server address setting, then the app builds its own component on it.
            System.setProperty(DataLayer.SERVER_URL_PROPERTY, url);
            ApplicationComponent.Instance.init(RuntimeEnvironment.getApplication());
            Work.install(RuntimeEnvironment.getApplication());
            // The phone's storage is mounted (the public Pictures folder under its root), and it
            // has a camera app that answers a capture request.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getParentFile().toPath());
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new android.content.pm.ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            // ... a sound recorder app, and a fingerprint sensor with the user's finger enrolled.
            ResolveInfo recorder = new ResolveInfo();
            recorder.activityInfo = new android.content.pm.ActivityInfo();
            recorder.activityInfo.packageName = "com.android.soundrecorder";
            recorder.activityInfo.name = "com.android.soundrecorder.SoundRecorder";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), recorder);
            sensor().setIsHardwareDetected(true);
            sensor().setDefaultFingerprints(1);
            // Its screen is in touch mode, as a phone's: no view holds a focus that only keys give
            // (a focused tab strip would take the back key).
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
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
                } else if (next != null && top() != null && (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())
                        || MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(next.getAction()))) {
                    // The phone's camera (or sound recorder) comes up; `pick` takes the picture
                    // (the recording), `back` cancels.
                    shadowOf(top()).getNextStartedActivityForResult();
                    camera = new Object[]{top(), next};
                    changed = true;
                } else if (next != null && top() != null && REQUEST_PERMISSIONS.equals(next.getAction())) {
                    // The phone's permission dialog comes up; `allow` / `deny` answers it.
                    shadowOf(top()).getNextStartedActivityForResult();
                    permission = new Object[]{top(), next};
                    changed = true;
                }
                if (permission != null && granted(asked())) {
                    answer(true); // already held: the phone answers without a dialog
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
                // Each toast shown since the last one printed (all of them after a ShadowToast.reset()).
                List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
                for (int k = toasts.indexOf(lastToast) + 1; k < toasts.size(); k++) {
                    lastToast = toasts.get(k);
                    System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(
                            org.robolectric.shadow.api.Shadow.extract(lastToast), "text"));
                }
                if (drawFrame()) changed = true;
                if (!changed) return;
            }
        }

        private Bitmap frame;

        /**
         * Draws the windows that changed, as a phone's screen does on its frames (here no frame
         * draws): what moves on as it draws, such as a pager scrolling to its page, gets there.
         */
        private boolean drawFrame() {
            boolean drew = false;
            for (View w : windows()) {
                if (!w.isDirty() || w.getWidth() <= 0 || w.getHeight() <= 0) continue;
                if (frame == null || frame.getWidth() < w.getWidth() || frame.getHeight() < w.getHeight()) {
                    frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
                }
                w.draw(new Canvas(frame));
                drew = true;
            }
            return drew;
        }

        private final java.util.Map<Activity, Object[]> forResult = new java.util.HashMap<>();
        private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
        /** The open camera or recorder app: the activity that asked and its intent; null when none. */
        private Object[] camera;
        /** The phone's permission dialog: the activity that asked and the request; null when none. */
        private Object[] permission;
        private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
        private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

        private String[] asked() {
            return ((Intent) permission[1]).getStringArrayExtra(NAMES);
        }

        private static boolean granted(String... permissions) {
            for (String p : permissions) {
                if (RuntimeEnvironment.getApplication().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /** The user answers the phone's permission dialog: granted or refused, the result goes to the app. */
        private String answer(boolean allow) {
            if (permission == null) return "no permission request";
            Activity a = (Activity) permission[0];
            String[] asked = asked();
            int[] results = new int[asked.length];
            for (int k = 0; k < asked.length; k++) {
                if (allow) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[k]);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked[k]);
                    // refused once, it may be asked again
                    shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(asked[k], true);
                }
                results[k] = granted(asked[k]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            Intent request = (Intent) permission[1];
            permission = null;
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            return null;
        }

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

        /**
         * Waits until the app is idle (30 s at most): no main-looper message due, no work handed to
         * a background thread (Rx tasks, Glide's loads, so every HTTP call) due or running, and no
         * other app thread running.
         */
        public void waitIdle() {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                settle();
                if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    settle();
                    if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static boolean busy() {
            if (Work.busy()) return true;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String n = t.getName();
                if (t == Thread.currentThread() || n.contains("RenderThread")) continue;
                // (com.yanzhenjie.permission runs its requests on a thread of its own)
                if ((n.startsWith("Rx") || n.startsWith("OkHttp") || n.startsWith("pool-")
                        || t.getClass().getName().startsWith("com.yanzhenjie.")) && t.getState() == Thread.State.RUNNABLE) {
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
            // The phone's permission dialog and the camera app cover the app until answered.
            if (permission != null && !p[0].matches("allow|deny|back|screen|wait|shot|message|kick")) {
                return "the phone asks first: allow / deny";
            }
            if (camera != null && !p[0].matches("pick|back|screen|wait|shot|message|kick")) {
                return "the " + app() + " is open: pick <file> / back";
            }
            switch (p[0]) {
                case "screen":
                    break;
                case "tap": {
                    View v = find(line.substring(4).trim());
                    if (v == null && tapLink(line.substring(4).trim())) break;
                    if (v == null) return "no view " + line.substring(4).trim();
                    if (underDialog(v)) return "the dialog on top takes the tap: " + line.substring(4).trim();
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
                    } else if (v instanceof WheelView) {
                        if (!turn((WheelView) v, pos)) return "no row " + pos;
                    } else if (v instanceof AbsListView) {
                        AbsListView lv = (AbsListView) v;
                        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos,
                                lv.getItemIdAtPosition(pos));
                    } else {
                        return "no list " + p[1];
                    }
                    break;
                }
                case "hold": {
                    View v = find(line.substring(4).trim());
                    if (v == null) return "no view " + line.substring(4).trim();
                    // A long press lands on the nearest view under the finger that takes one; a list
                    // row's own view passes it on to its list.
                    while (!v.isLongClickable() && v.getParent() instanceof View
                            && !(v.getParent() instanceof AbsListView)) {
                        v = (View) v.getParent();
                    }
                    v.performLongClick();
                    break;
                }
                case "key": {
                    // The keyboard's action key as it shows for the field: search, done, ... or enter.
                    View v = find(p[1]);
                    if (!(v instanceof EditText)) return "no text field " + p[1];
                    v.requestFocus();
                    EditorInfo info = new EditorInfo();
                    InputConnection ic = v.onCreateInputConnection(info);
                    if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) { // the enter key
                        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    } else {
                        ic.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
                    }
                    break;
                }
                case "draw": {
                    // One stroke of a finger across the view, left to right.
                    View v = find(p[1]);
                    if (v == null) return "no view " + p[1];
                    int w = Math.max(v.getWidth(), 100), h = Math.max(v.getHeight(), 100);
                    long t = SystemClock.uptimeMillis();
                    for (int i = 0; i <= 10; i++) {
                        int action = i == 0 ? MotionEvent.ACTION_DOWN
                                : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, w * (0.1f + 0.08f * i),
                                h * (i % 2 == 0 ? 0.6f : 0.4f), 0));
                    }
                    break;
                }
                case "allow":
                case "deny":
                    out = answer(p[0].equals("allow"));
                    break;
                case "pick":
                    out = pick(new java.io.File(line.substring(4).trim()));
                    break;
                case "message":
                    // The IM server delivers a patient's text message: in a consult's group
                    // (PATIENT_STAFF) or another group the account is in (a team consult's, its
                    // DZ_ID) from the patient who wrote there before (else the team consult's
                    // patient), the server's own notice to the target "system", else from that account.
                    if (p.length < 3) return "message <target id> <text>";
                    Conversation.ConversationType type = p[1].equals("system") ? Conversation.ConversationType.SYSTEM
                            : p[1].contains("_") || IMStore.getInstance().isGroup(p[1]) ? Conversation.ConversationType.GROUP
                            : Conversation.ConversationType.PRIVATE;
                    com.google.gson.JsonObject dz = type != Conversation.ConversationType.GROUP || backend == null ? null
                            : backend.getStore().find("dz", "DZ_ID", p[1]);
                    String from = dz == null ? p[1] : com.yx.hospitalonline.backend.Store.str(dz, "OP_USER_ID");
                    for (io.rong.imlib.model.Message m : IMStore.getInstance().getMessages(type, p[1])) {
                        if (m.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE) from = m.getSenderUserId();
                    }
                    IMStore.getInstance().receiveMessage(type, p[1], from, TextMessage.obtain(p[2]));
                    break;
                case "finger": // the user's enrolled finger on the sensor, or another one
                    if (p.length > 1 && p[1].equals("other")) sensor().authenticationFails();
                    else sensor().authenticationSucceeds();
                    break;
                case "kick":
                    // This account signs in on another phone: the IM server ends this connection.
                    IMStore.getInstance().kickOffline();
                    break;
                case "back": {
                    List<View> w = windows();
                    if (camera != null) {
                        shadowOf((Activity) camera[0]).receiveResult((Intent) camera[1], Activity.RESULT_CANCELED, null);
                        camera = null;
                    } else if (permission != null) {
                        answer(false);
                    } else if (!w.isEmpty()) { // the key goes to the top window: a dialog, else the activity
                        View topWindow = w.get(w.size() - 1);
                        topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        topWindow.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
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

        /** Turns the wheel with a finger, dragging it up or down until the row is in the middle. */
        private static boolean turn(WheelView wheel, int row) {
            if (row < 0 || row >= wheel.getItemsCount()) return false;
            float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            int step = row > wheel.getCurrentItem() ? -4 : 4;
            for (int i = 1; i < 5000 && wheel.getCurrentItem() != row; i++) {
                y += step;
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y, 0));
            return wheel.getCurrentItem() == row;
        }

        /**
         * The user's picture: the open camera app takes it (written where the app asked), the open
         * scanner's camera sees it, or the open picture picker hands it back chosen.
         */
        private String pick(java.io.File file) throws Exception {
            if (!file.isFile()) return "no file " + file;
            if (camera != null && app().equals("sound recorder")) { // the recording, handed back
                shadowOf((Activity) camera[0]).receiveResult((Intent) camera[1], Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(file)));
                camera = null;
                return null;
            }
            if (camera != null) {
                android.net.Uri out = ((Intent) camera[1]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (java.io.OutputStream o = RuntimeEnvironment.getApplication().getContentResolver()
                        .openOutputStream(out)) {
                    java.nio.file.Files.copy(file.toPath(), o);
                }
                shadowOf((Activity) camera[0]).receiveResult((Intent) camera[1], Activity.RESULT_OK, null);
                camera = null;
                return null;
            }
            Activity top = top();
            List<View> scanner = new ArrayList<>();
            if (top != null) collect(top.getWindow().getDecorView(), v -> v instanceof QRCodeView, scanner);
            if (!scanner.isEmpty()) { // the open scanner's camera: a frame of it is the picture file
                ((QRCodeView) scanner.get(0)).onPreviewFrame(java.nio.file.Files.readAllBytes(file.toPath()), null);
                return null;
            }
            if (top == null || !top.getClass().getName().startsWith("com.luck.picture.lib.")) {
                return "no camera or picture picker open";
            }
            LocalMedia m = new LocalMedia();
            m.setPath(file.getAbsolutePath());
            m.setRealPath(file.getAbsolutePath());
            m.setMimeType("image/jpeg");
            ArrayList<LocalMedia> chosen = new ArrayList<>();
            chosen.add(m);
            top.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
            top.finish();
            return null;
        }

        private String app() {
            return MediaStore.ACTION_IMAGE_CAPTURE.equals(((Intent) camera[1]).getAction()) ? "camera" : "sound recorder";
        }

        /** The phone's fingerprint sensor. */
        private static ShadowFingerprintManager sensor() {
            return org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication()
                    .getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        }

        private static void layout(View root) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }

        /**
         * A view by id name or by its text (hint for an empty field), top window first; "KEY N" the
         * N-th such view on screen (as the screen lists them: a later row's own button).
         */
        public View find(String key) {
            String[] nth = key.split("\\s+(?=\\d+$)");
            View v = find(key, 1);
            return v != null || nth.length < 2 ? v : find(nth[0], Integer.parseInt(nth[1]));
        }

        private View find(String key, int n) {
            List<View> w = windows();
            for (int i = w.size() - 1; i >= 0; i--) {
                for (boolean byId : new boolean[]{true, false}) {
                    List<View> found = new ArrayList<>();
                    collect(w.get(i), v -> key.equals(byId ? idName(v) : text(v)), found);
                    if (found.size() >= n) return found.get(n - 1);
                }
            }
            return null;
        }

        /** Whether a dialog's window above v's takes the touch (a dialog takes those outside it too). */
        private boolean underDialog(View v) {
            List<View> w = windows();
            for (int i = w.indexOf(v.getRootView()) + 1; i > 0 && i < w.size(); i++) {
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.get(i).getLayoutParams();
                if (lp.type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION && (lp.flags
                        & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) return true;
            }
            return false;
        }

        /** Whether the view shows: visible, and not a page of a pager scrolled away. */
        private static boolean shows(View v) {
            if (v.getVisibility() != View.VISIBLE) return false;
            if (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) return true;
            View pager = (View) v.getParent();
            return pager.getWidth() == 0 || v.getRight() > pager.getScrollX() && v.getLeft() < pager.getScrollX() + pager.getWidth();
        }

        /** The shown views under v that match, in the screen's order. */
        private static void collect(View v, java.util.function.Predicate<View> match, List<View> out) {
            if (!shows(v)) return;
            if (match.test(v)) out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), match, out);
            }
        }

        /** A finger on words of a shown text that lie on a clickable span (a link): false when none. */
        private boolean tapLink(String words) {
            List<View> texts = new ArrayList<>();
            for (View w : windows()) collect(w, v -> v instanceof TextView && text(v) != null && text(v).contains(words), texts);
            for (View v : texts) {
                TextView t = (TextView) v;
                int at = t.getText().toString().indexOf(words) + words.length() / 2;
                if (t.getLayout() == null || !(t.getText() instanceof android.text.Spanned) || ((android.text.Spanned) t.getText())
                        .getSpans(at, at, android.text.style.ClickableSpan.class).length == 0) continue;
                int line = t.getLayout().getLineForOffset(at);
                float x = t.getLayout().getPrimaryHorizontal(at) + t.getTotalPaddingLeft() - t.getScrollX();
                float y = (t.getLayout().getLineTop(line) + t.getLayout().getLineBottom(line)) / 2f + t.getTotalPaddingTop() - t.getScrollY();
                long time = SystemClock.uptimeMillis();
                t.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                t.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                return true;
            }
            return false;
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
            if (permission != null) {
                sb.append("-- window ").append(w.size()).append(": the phone asks (allow / deny)\n");
                for (String p : asked()) sb.append("  ").append(p).append('\n');
            }
            if (camera != null) sb.append("-- window ").append(w.size()).append(": ").append(app()).append(" (pick <file> / back)\n");
            return sb.toString();
        }

        private void dump(View v, StringBuilder sb, int depth) {
            if (!shows(v)) return;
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

    /**
     * The work the app hands to background threads, counted from the time it is due until it has
     * run: Rx tasks (the app's HTTP calls run in them) and Glide's loads. A thread's state can't
     * tell this: a task handed to a waiting pool thread looks idle until that thread gets to run.
     */
    static final class Work implements Runnable {
        private static final java.util.Set<Work> ALL = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private static final java.util.concurrent.atomic.AtomicInteger GLIDE = new java.util.concurrent.atomic.AtomicInteger();

        private final Runnable run;
        private final long due;
        private final io.reactivex.Scheduler.Worker worker;
        private volatile io.reactivex.disposables.Disposable disposable;
        private volatile int state; // 0 waiting, 1 running, 2 done

        private Work(Runnable run, long due, io.reactivex.Scheduler.Worker worker) {
            this.run = run;
            this.due = due;
            this.worker = worker;
        }

        @Override
        public void run() {
            state = 1;
            try {
                run.run();
            } finally {
                state = 2;
                ALL.remove(this);
            }
        }

        static boolean busy() {
            if (GLIDE.get() > 0) return true;
            long now = System.nanoTime();
            for (Work w : ALL) {
                if (w.state == 1) return true;
                boolean dropped = w.state == 2 || w.worker.isDisposed()
                        || (w.disposable != null && w.disposable.isDisposed());
                if (dropped) ALL.remove(w);
                else if (now >= w.due) return true;
            }
            return false;
        }

        /** Counts the work of the app's Rx schedulers and of Glide (built again on counted executors). */
        static void install(android.content.Context app) {
            io.reactivex.functions.Function<io.reactivex.Scheduler, io.reactivex.Scheduler> counted = Work::counted;
            io.reactivex.plugins.RxJavaPlugins.setNewThreadSchedulerHandler(counted);
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(counted);
            io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(counted);
            io.reactivex.plugins.RxJavaPlugins.setSingleSchedulerHandler(counted);
            try {
                java.lang.reflect.Constructor<com.bumptech.glide.load.engine.executor.GlideExecutor> c =
                        com.bumptech.glide.load.engine.executor.GlideExecutor.class
                                .getDeclaredConstructor(java.util.concurrent.ExecutorService.class);
                c.setAccessible(true);
                com.bumptech.glide.Glide.init(app, new com.bumptech.glide.GlideBuilder()
                        .setSourceExecutor(c.newInstance(counted(4)))
                        .setDiskCacheExecutor(c.newInstance(counted(1)))
                        .setAnimationExecutor(c.newInstance(counted(1))));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static io.reactivex.Scheduler counted(io.reactivex.Scheduler s) {
            return new io.reactivex.Scheduler() {
                @Override
                public Worker createWorker() {
                    Worker w = s.createWorker();
                    return new Worker() {
                        @Override
                        public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, java.util.concurrent.TimeUnit unit) {
                            Work work = new Work(run, System.nanoTime() + unit.toNanos(delay), w);
                            ALL.add(work);
                            work.disposable = w.schedule(work, delay, unit);
                            return work.disposable;
                        }

                        @Override
                        public void dispose() {
                            w.dispose();
                        }

                        @Override
                        public boolean isDisposed() {
                            return w.isDisposed();
                        }
                    };
                }
            };
        }

        /** Glide's kind of pool (its tasks run in priority order), counting each task until it has run. */
        private static java.util.concurrent.ExecutorService counted(int threads) {
            return new java.util.concurrent.ThreadPoolExecutor(threads, threads, 0, java.util.concurrent.TimeUnit.MILLISECONDS,
                    new java.util.concurrent.PriorityBlockingQueue<>()) {
                @Override
                public void execute(Runnable r) {
                    GLIDE.incrementAndGet();
                    super.execute(r);
                }

                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    GLIDE.decrementAndGet();
                }
            };
        }
    }
}
