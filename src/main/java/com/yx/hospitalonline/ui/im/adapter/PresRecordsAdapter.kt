/*
 * Binds prescription records into the patient medical records row, showing doctor, department,
 * creation time and a labelled diagnosis.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.utils.DrugUtils

class PresRecordsAdapter : CommonRecyclerAdapter<PresResult.PresBean>(R.layout.item_patient_medical_records) {
    override fun easyConvert(holder: BaseViewHolder, item: PresResult.PresBean) {
        val itemView=holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text=item.DOC_NAME
        itemView.findViewById<TextView>(R.id.tv_dep).text=item.DEP_NAME
        itemView.findViewById<TextView>(R.id.tv_date_year).text=item.CREATE_TIME
        // ICD_VAL is turned into display text by DrugUtils.icdJsonConverToString before the
        // diagnosis label is prefixed.
        itemView.findViewById<TextView>(R.id.tv_diagnose_value).text="诊断："+DrugUtils.icdJsonConverToString(item.ICD_VAL)
    }
}
