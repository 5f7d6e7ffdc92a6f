/*
 * Factory object that returns a new HLOrderDetailAdapter on each call, usable as a lazy
 * initializer.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailAdapter

internal object OrderDetailAdapterInitializer : () -> HLOrderDetailAdapter {
    override fun invoke(): HLOrderDetailAdapter = HLOrderDetailAdapter()
}
