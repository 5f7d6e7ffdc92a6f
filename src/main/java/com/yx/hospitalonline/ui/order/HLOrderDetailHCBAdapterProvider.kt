/*
 * Factory object that supplies a new HLOrderDetailHCBAdapter on every call, so no instance is
 * shared.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailHCBAdapter

internal object HLOrderDetailHCBAdapterProvider : () -> HLOrderDetailHCBAdapter {
    override fun invoke(): HLOrderDetailHCBAdapter {
        return HLOrderDetailHCBAdapter()
    }
}
