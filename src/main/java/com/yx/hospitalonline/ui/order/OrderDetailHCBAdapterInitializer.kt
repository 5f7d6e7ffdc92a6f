/*
 * Factory object that builds a new HLOrderDetailHCBAdapter every time it is invoked.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailHCBAdapter

internal object OrderDetailHCBAdapterInitializer : () -> HLOrderDetailHCBAdapter {
    override fun invoke(): HLOrderDetailHCBAdapter = HLOrderDetailHCBAdapter()
}
