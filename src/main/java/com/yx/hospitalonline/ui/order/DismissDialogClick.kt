/*
 * Click handler that only dismisses the given CustomDialog, for cancel buttons.
 */
package com.yx.hospitalonline.ui.order

import android.view.View

import com.kongzue.dialog.v3.CustomDialog

internal class DismissDialogClick(private val dialog: CustomDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
