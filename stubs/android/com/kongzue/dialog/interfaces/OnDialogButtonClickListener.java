// Stand-in for Kongzue DialogV3 (com.kongzue.dialog): button listener of a MessageDialog.
// Returning true keeps the dialog open; returning false lets the dialog close after the click.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
