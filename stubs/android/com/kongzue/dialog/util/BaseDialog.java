// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): common base of the dialogs. Holds a plain
// android.app.Dialog on the given activity, shows a content view centred over a dimmed screen, and
// closes it on doDismiss (or on back / outside touch while cancelable).
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseDialog {

    protected final AppCompatActivity context;
    protected Dialog dialog;
    protected boolean cancelable = true;
    private FrameLayout root;

    protected BaseDialog(AppCompatActivity context) {
        this.context = context;
    }

    /** Builds the view shown in the middle of the dialog; called once, on the first show. */
    protected abstract View createContentView();

    protected void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            root = new FrameLayout(context);
            root.setBackgroundColor(0x66000000);
            View content = createContentView();
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                flp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            content.setClickable(true);
            root.addView(content, flp);
            root.setOnClickListener(v -> {
                if (cancelable) {
                    doDismiss();
                }
            });
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (!dialog.isShowing() && !context.isFinishing()) {
            dialog.show();
        }
    }

    protected void applyCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    /** The underlying android dialog (null before the first show). */
    public Dialog getDialog() {
        return dialog;
    }
}
