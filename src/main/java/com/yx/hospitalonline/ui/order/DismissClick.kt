/*
 * Closes the given dialog and sends no request.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * 关闭弹窗
 * @property dialog CustomDialog
 */
class DismissClick(
    private val dialog: CustomDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
