/*
 * Fills a medical record row from a hospital case record bean: doctor, department, date and
 * diagnosis. It shares its layout with HospitalPresRecordsAdapter.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult

class HospitalRecordsAdapter :
    CommonRecyclerAdapter<CaseRecordForHospitalResult.CaseRecordForHospitalBean>(R.layout.item_patient_medical_records) {

    override fun easyConvert(
        holder: BaseViewHolder,
        item: CaseRecordForHospitalResult.CaseRecordForHospitalBean
    ) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.doctor
            findViewById<TextView>(R.id.tv_dep).text = item.department
            findViewById<TextView>(R.id.tv_date_year).text = item.date
            // Same label prefix and view ids as the prescription adapter, so both lists look
            // alike; only the bean field names differ.
            findViewById<TextView>(R.id.tv_diagnose_value).text = "诊断：${item.diagnosis}"
        }
    }

}
