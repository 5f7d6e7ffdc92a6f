/*
 * Singleton factory function that returns a new PrescriptionYSAdapter each time it is invoked.
 */
package com.yx.hospitalonline.ui.order

import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionYSAdapter

internal object PrescriptionYSAdapterFactory : () -> PrescriptionYSAdapter {
    override fun invoke(): PrescriptionYSAdapter = PrescriptionYSAdapter()
}
