/*
 * Opens CreateMEOrderActivity from the order detail, carrying the patient read from
 * orderDetail.baseOrderInfo. The patient's fields are copied into an IMExtraBean, which goes into
 * a Bundle built by toBundle along with fixed keys. IS_HL is true, and TARGET_ID and
 * DIAGNOSTIC_KEY are sent as empty strings.
 */
package com.yx.hospitalonline.ui.order

import android.content.Context
import android.content.Intent
import android.view.View
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.utils.toBundle

/**
 * 订单详情 跳转创建医药器材订单
 * @property nurseOrderDetail NurseOrderDetailResult
 * @property activity HLOrderDetailActivity
 */
class CreateMEOrderClick(
    private val nurseOrderDetail: NurseOrderDetailResult,
    private val activity: HLOrderDetailActivity
) : (View) -> Unit {
    override fun invoke(view: View) {
        // apply sets only the six patient fields; any other fields of the bean keep their
        // defaults.
        val extraBean = IMExtraBean()
        extraBean.apply {
            name = nurseOrderDetail.orderDetail.baseOrderInfo.patientName
            sex = nurseOrderDetail.orderDetail.baseOrderInfo.patientSex
            age = nurseOrderDetail.orderDetail.baseOrderInfo.patientAge
            tjId = nurseOrderDetail.orderDetail.baseOrderInfo.tjId
            patientId = nurseOrderDetail.orderDetail.baseOrderInfo.patientId
            userId = nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId
        }
        val context: Context = activity
        // PATIENT_USER_ID repeats patientUserId, which the bean also carries as userId.
        val pairs = arrayOf<Pair<String, Any?>>(
            ("IS_HL" to true),
            ("TARGET_ID" to ""),
            ("PATIENT_USER_ID" to nurseOrderDetail.orderDetail.baseOrderInfo.patientUserId),
            ("DIAGNOSTIC_KEY" to ""),
            ("EXTRA_BEAN" to extraBean)
        )
        val intent = Intent(context, CreateMEOrderActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(pairs.toBundle())
        context.startActivity(intent)
    }
}
