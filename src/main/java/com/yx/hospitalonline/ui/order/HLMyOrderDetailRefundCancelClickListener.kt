package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * Closes the refund dialog without sending a request or touching mRefundReason.
 */
class HLMyOrderDetailRefundCancelClickListener(
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialog.doDismiss()
    }
}
