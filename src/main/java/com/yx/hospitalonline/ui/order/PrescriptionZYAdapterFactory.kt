/*
 * Singleton factory function that returns a new PrescriptionZYAdapter each time it is invoked.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionZYAdapter

internal object PrescriptionZYAdapterFactory : () -> PrescriptionZYAdapter {
    override fun invoke(): PrescriptionZYAdapter = PrescriptionZYAdapter()
}
