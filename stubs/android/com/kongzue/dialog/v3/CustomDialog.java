// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.CustomDialog): a dialog showing a layout of
// the caller. build() inflates the layout and hands the dialog and the view to the OnBindView
// callback; show() puts it on screen; doDismiss() closes it.
package com.kongzue.dialog.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final View customView;

    private CustomDialog(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        super(context);
        customView = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
        if (onBindView != null) {
            onBindView.onBind(this, customView);
        }
    }

    public static CustomDialog build(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(context, layoutResId, onBindView);
    }

    public static CustomDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog dialog = build(context, layoutResId, onBindView);
        dialog.show();
        return dialog;
    }

    public CustomDialog show() {
        showDialog();
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    protected View createContentView() {
        return customView;
    }
}
