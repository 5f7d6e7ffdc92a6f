package com.yx.hospitalonline.ui.prescription

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * Closes the save-template dialog without saving.
 */
fun CancelTemplateClick(dialog: CustomDialog): (View) -> Unit = {
    dialog.doDismiss()
}
