/*
 * Click handler that closes the CustomDialog it was built with, ignoring the clicked view.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

internal class DismissClickListener(private val dialog: CustomDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
