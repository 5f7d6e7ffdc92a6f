/*
 * Factory object that returns a new HLOrderDetailJDAdapter on each invocation, for lazy adapter
 * setup.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.order.adapter.HLOrderDetailJDAdapter

internal object OrderDetailJDAdapterInitializer : () -> HLOrderDetailJDAdapter {
    override fun invoke(): HLOrderDetailJDAdapter = HLOrderDetailJDAdapter()
}
