package com.yx.hospitalonline.ui.order

import android.content.Intent
import android.os.Bundle
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.NurseOrderDetailResult
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.utils.toBundle

/**
 * Adds a consumables package (耗材包) to a nursing order. The order arrives under ORDERDETAIL; this
 * screen has no view of its own: it opens the medicine/equipment order screen for the order's
 * patient (as the order detail's add buttons do) and closes. The "DEZ" extra is not read.
 */
class HLAddHCBActivity : BaseActivity() {
    companion object {
        const val ORDERDETAIL = "ORDERDETAIL"
    }

    override fun getLayoutId(): Int = -1

    override fun afterCreate(savedInstanceState: Bundle?) {
        val nurseOrderDetail = intent.getSerializableExtra(ORDERDETAIL) as NurseOrderDetailResult?
        if (nurseOrderDetail == null) {
            finish()
            return
        }
        val info = nurseOrderDetail.orderDetail.baseOrderInfo
        val extraBean = IMExtraBean().apply {
            name = info.patientName
            sex = info.patientSex
            age = info.patientAge
            tjId = info.tjId
            patientId = info.patientId
            userId = info.patientUserId
        }
        val pairs = arrayOf<Pair<String, Any?>>(
            CreateMEOrderActivity.IS_HL to true,
            CreateMEOrderActivity.TARGET_ID to "",
            CreateMEOrderActivity.PATIENT_USER_ID to info.patientUserId,
            CreateMEOrderActivity.DIAGNOSTIC_KEY to "",
            CreateMEOrderActivity.EXTRA_BEAN to extraBean
        )
        startActivity(Intent(this, CreateMEOrderActivity::class.java).putExtras(pairs.toBundle()))
        finish()
    }

    override fun initEvent() {
    }
}
