package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * Closes the reject dialog without sending a request, and mRejectReason stays unchanged.
 */
class HLMyOrderDetailRejectCancelClickListener(
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
