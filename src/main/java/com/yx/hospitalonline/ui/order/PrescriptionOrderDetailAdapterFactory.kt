/*
 * Singleton factory function that returns a new PrescriptionOrderDetailAdapter on every call.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderDetailAdapter

internal object PrescriptionOrderDetailAdapterFactory : () -> PrescriptionOrderDetailAdapter {
    override fun invoke(): PrescriptionOrderDetailAdapter = PrescriptionOrderDetailAdapter()
}
