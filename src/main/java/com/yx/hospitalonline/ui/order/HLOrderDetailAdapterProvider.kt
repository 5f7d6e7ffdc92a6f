/*
 * Factory object that supplies a new HLOrderDetailAdapter on every call, so no instance is shared.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailAdapter

internal object HLOrderDetailAdapterProvider : () -> HLOrderDetailAdapter {
    override fun invoke(): HLOrderDetailAdapter {
        return HLOrderDetailAdapter()
    }
}
