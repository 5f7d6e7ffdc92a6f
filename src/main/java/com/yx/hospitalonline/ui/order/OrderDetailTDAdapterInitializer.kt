/*
 * Factory object that creates a new HLOrderDetailTDAdapter whenever it is called.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailTDAdapter

internal object OrderDetailTDAdapterInitializer : () -> HLOrderDetailTDAdapter {
    override fun invoke(): HLOrderDetailTDAdapter = HLOrderDetailTDAdapter()
}
