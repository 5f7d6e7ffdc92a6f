package com.yx.hospitalonline.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The one loading dialog of the app: a small box with a message, shown while a request runs and
 * closed by {@link #cancel()} when it ends. Showing again replaces the dialog that is up.
 */
public final class LoadingUtils {

    private static final String DEFAULT_MESSAGE = "加载中...";

    private static Dialog sDialog;

    private LoadingUtils() {
    }

    public static void show(Context context) {
        show(context, DEFAULT_MESSAGE, false);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, DEFAULT_MESSAGE, cancelable);
    }

    /**
     * Shows {@code message} (the default text when empty). With {@code cancelable} the back key
     * closes it. Nothing is shown for a null or finishing activity.
     */
    public static void show(Context context, String message, boolean cancelable) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        cancel();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        TextView text = new TextView(context);
        text.setText(message == null || message.isEmpty() ? DEFAULT_MESSAGE : message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        text.setGravity(Gravity.CENTER);

        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        box.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new GradientDrawable());
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
    }

    /** Closes the loading dialog if one is up. */
    public static void cancel() {
        Dialog dialog = sDialog;
        sDialog = null;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
            // The window was already gone with its activity.
        }
    }
}
