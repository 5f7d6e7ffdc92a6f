package com.yx.hospitalonline.ui.order

import android.view.View
import com.kongzue.dialog.v3.CustomDialog

/**
 * Closes the refund dialog without sending a request or touching mContent.
 */
class HLMyOrderDetailRefundCancelClickListener(
    private val dialog: CustomDialog
) : (View) -> Unit {

    override fun invoke(it: View) {
        dialog.doDismiss()
    }
}
