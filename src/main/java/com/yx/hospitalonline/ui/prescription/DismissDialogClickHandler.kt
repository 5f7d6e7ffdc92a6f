/*
 * Builds a click callback that dismisses the given dialog and ignores the clicked view.
 */
package com.yx.hospitalonline.ui.prescription

import android.view.View

import com.kongzue.dialog.v3.CustomDialog

fun DismissDialogClickHandler(dialog: CustomDialog): (View) -> Unit {
    return {
        dialog.doDismiss()
    }
}
