package com.yx.hospitalonline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of open screens: each BaseActivity adds itself when created. It closes one screen,
 * all of them, or all of them after opening a new one (e.g. the login screen on log-out).
 * Screens that finished by other means are dropped from the stack whenever it is read.
 */
public final class RxActivityTool {

    private static final List<Activity> sActivities = new ArrayList<>();

    private RxActivityTool() {
    }

    public static synchronized void addActivity(Activity activity) {
        prune();
        if (activity != null && !sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    /** The screen added last that is still open, or null. */
    public static synchronized Activity currentActivity() {
        prune();
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    /** Removes the screen from the stack and finishes it. */
    public static synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        sActivities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every screen on the stack. */
    public static synchronized void finishAllActivity() {
        List<Activity> all = new ArrayList<>(sActivities);
        sActivities.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Opens {@code cls}, then finishes every screen that was on the stack. */
    public static void skipActivityAndFinishAll(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        finishAllActivity();
    }

    private static void prune() {
        Iterator<Activity> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
