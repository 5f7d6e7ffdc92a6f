// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.MessageDialog): a message box with a title,
// a message and an OK button plus an optional cancel button. show() puts it on screen at once.
// A button click calls its listener; the dialog then closes unless the listener returned true.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

/**
 * Every DialogSettings style gets one white box built in code, and STYLE_IOS only spreads the
 * buttons evenly. Kongzue DialogV3 inflates a separate layout for each style, also follows its
 * theme settings and can show a third (other) button, which this stub does not offer.
 */
public class MessageDialog extends BaseDialog {

    private final String title;
    private final String message;
    private final String okButton;
    private final String cancelButton;
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private TextView okView;
    private TextView cancelView;

    private MessageDialog(AppCompatActivity context, String title, String message, String okButton,
                          String cancelButton) {
        super(context);
        this.title = title;
        this.message = message;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton) {
        return show(context, title, message, okButton, null);
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton,
                                     String cancelButton) {
        MessageDialog dialog = new MessageDialog(context, title, message, okButton, cancelButton);
        dialog.show();
        return dialog;
    }

    public MessageDialog show() {
        showDialog();
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        onCancelButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOkButton(OnDialogButtonClickListener listener) {
        return setOnOkButtonClickListener(listener);
    }

    public MessageDialog setCancelButton(OnDialogButtonClickListener listener) {
        return setOnCancelButtonClickListener(listener);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** The OK button view (null before the dialog is first shown). */
    public TextView getOkButtonView() {
        return okView;
    }

    /** The cancel button view (null before the first show or when there is no cancel button). */
    public TextView getCancelButtonView() {
        return cancelView;
    }

    private void onButton(OnDialogButtonClickListener listener, View v) {
        boolean keepOpen = listener != null && listener.onClick(this, v);
        if (!keepOpen) {
            doDismiss();
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected View createContentView() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        box.setBackground(bg);
        box.setPadding(dp(20), dp(18), dp(20), dp(8));
        box.setLayoutParams(new ViewGroup.MarginLayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            box.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF333333);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(10), 0, dp(14));
        box.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        boolean ios = DialogSettings.style == DialogSettings.STYLE.STYLE_IOS;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(ios ? Gravity.CENTER : Gravity.END);
        if (cancelButton != null) {
            cancelView = makeButton(cancelButton, 0xFF666666, ios);
            cancelView.setOnClickListener(v -> onButton(onCancelButtonClickListener, v));
            buttons.addView(cancelView);
        }
        okView = makeButton(okButton != null ? okButton : "OK", 0xFF007AFF, ios);
        okView.setOnClickListener(v -> onButton(onOkButtonClickListener, v));
        buttons.addView(okView);
        box.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    private TextView makeButton(String text, int color, boolean fill) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(16);
        b.setTextColor(color);
        b.setGravity(Gravity.CENTER);
        b.setPadding(dp(12), dp(10), dp(12), dp(10));
        b.setClickable(true);
        b.setLayoutParams(fill
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return b;
    }
}
