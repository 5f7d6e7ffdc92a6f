/*
 * Binds case-record beans into item_patient_medical_record rows, showing the formatted inquiry
 * time, the diagnosis text and a tag view built from three id fields.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.CaseRecordResult
import kotlinx.android.synthetic.main.item_patient_medical_record.view.*

class MedicalRecordAdapter : CommonRecyclerAdapter<CaseRecordResult.CaseRecordBean>(R.layout.item_patient_medical_record) {
    init {
        // These ids are registered when the adapter is built, so the adapter's child-click
        // listener receives taps on the card and on the three text links, and can tell them apart
        // by view id.
        addChildClickViewIds(R.id.shadow_layout, R.id.tv_prescription_record, R.id.tv_audit_report, R.id.tv_inspect_report)
    }


    override fun easyConvert(holder: BaseViewHolder, item: CaseRecordResult.CaseRecordBean) {

        holder.itemView.tv_date_year.text = item.INQUIRY_TIME_FORMAT
        holder.itemView.tv_diagnose_value.text = item.getDIAGNOSEStr()
        holder.itemView.reTagView.setTags(item.JY_IDS, item.JC_IDS, item.RECIPE_ID)
    }
}
