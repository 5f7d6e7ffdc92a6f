/*
 * Factory object that supplies a new HLOrderDetailTDAdapter on every call, so no instance is
 * shared.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailTDAdapter

internal object HLOrderDetailTDAdapterProvider : () -> HLOrderDetailTDAdapter {
    override fun invoke(): HLOrderDetailTDAdapter {
        return HLOrderDetailTDAdapter()
    }
}
