/*
 * Binds case records into the patient medical records row: staff name, department, staff type as
 * job title, inquiry time and a labelled diagnosis.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.CaseRecordResult

class MedicalRecordsAdapter : CommonRecyclerAdapter<CaseRecordResult.CaseRecordBean>(R.layout.item_patient_medical_records)
 {
    override fun easyConvert(holder: BaseViewHolder, item: CaseRecordResult.CaseRecordBean) {
        val itemView=holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text=item.STAFF_NAME
        itemView.findViewById<TextView>(R.id.tv_dep).text=item.DEP_NAME
        // tv_job_title is made visible on every bind, while PresRecordsAdapter, which inflates
        // this same layout, leaves it at its layout default.
        itemView.findViewById<TextView>(R.id.tv_job_title).visibility=View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_job_title).text=item.STAFF_TYPE_NAME
        itemView.findViewById<TextView>(R.id.tv_date_year).text=item.INQUIRY_TIME
        // If dIAGNOSEStr is null, Kotlin string concatenation writes the text null after the
        // label.
        itemView.findViewById<TextView>(R.id.tv_diagnose_value).text="诊断："+item.dIAGNOSEStr
    }

}
