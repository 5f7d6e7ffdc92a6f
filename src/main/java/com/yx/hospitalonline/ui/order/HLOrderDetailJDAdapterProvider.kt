/*
 * Factory object that supplies a new HLOrderDetailJDAdapter on every call, so no instance is
 * shared.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailJDAdapter

internal object HLOrderDetailJDAdapterProvider : () -> HLOrderDetailJDAdapter {
    override fun invoke(): HLOrderDetailJDAdapter {
        return HLOrderDetailJDAdapter()
    }
}
