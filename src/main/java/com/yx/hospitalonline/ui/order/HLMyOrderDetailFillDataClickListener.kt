/*
 * Builds an IMExtraBean from the patient fields of the order's baseOrderInfo and opens
 * CreateMEOrderActivity with it, with IS_HL set to true.
 */
package com.yx.hospitalonline.ui.order

import android.view.View
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.utils.startActivity

class HLMyOrderDetailFillDataClickListener(
    private val nurseOrderDetail: NurseOrderDetailResult,
    private val activity: HLMyOrderDetailActivity
) : (View) -> Unit {

    /**
     * It reads the NurseOrderDetailResult passed at construction, not a field of the activity.
     */
    override fun invoke(view: View) {
        val extraBean = IMExtraBean().apply {
            name = nurseOrderDetail.orderDetail.baseOrderInfo.patientName
            sex = nurseOrderDetail.orderDetail.baseOrderInfo.patientSex
            age = nurseOrderDetail.orderDetail.baseOrderInfo.patientAge
            tjId = nurseOrderDetail.orderDetail.baseOrderInfo.tjId
            patientId = nurseOrderDetail.orderDetail.baseOrderInfo.patientId
            userId = nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId
        }
        // patientUserId is passed twice: inside the bean as userId and on its own as
        // PATIENT_USER_ID.
        activity.startActivity<CreateMEOrderActivity>(
            "IS_HL" to true,
            "TARGET_ID" to "",
            "PATIENT_USER_ID" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId,
            "DIAGNOSTIC_KEY" to "",
            "EXTRA_BEAN" to extraBean
        )
    }
}
