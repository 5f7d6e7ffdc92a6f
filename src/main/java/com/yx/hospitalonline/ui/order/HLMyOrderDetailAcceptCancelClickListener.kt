/*
 * Dismisses the given dialog on click; it sends no request and changes no activity state.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

class HLMyOrderDetailAcceptCancelClickListener(
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
