/*
 * Fills a prescription history row from a hospital prescription bean: doctor, department,
 * prescription date and diagnosis. It uses the same row layout as HospitalRecordsAdapter.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientPrescriptionForHospitalResult

class HospitalPresRecordsAdapter :
    CommonRecyclerAdapter<PatientPrescriptionForHospitalResult.PatientPrescriptionForHospitalBean>(R.layout.item_patient_medical_records) {

    override fun easyConvert(
        holder: BaseViewHolder,
        item: PatientPrescriptionForHospitalResult.PatientPrescriptionForHospitalBean
    ) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.doctorName
            findViewById<TextView>(R.id.tv_dep).text = item.depName
            findViewById<TextView>(R.id.tv_date_year).text = item.prescriptionDate
            // The diagnosis gets a label prefix; if the value is null, the string template prints
            // the text null.
            findViewById<TextView>(R.id.tv_diagnose_value).text = "诊断：${item.diagnosis}"
        }
    }

}
