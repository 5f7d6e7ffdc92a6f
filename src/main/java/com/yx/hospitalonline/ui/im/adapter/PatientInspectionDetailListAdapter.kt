/*
 * Shows the line items of one inspection report, each row holding the test name, its result, the
 * unit and the reference range as plain text.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientInspectionDetailResult

class PatientInspectionDetailListAdapter : CommonRecyclerAdapter<PatientInspectionDetailResult.Inspection>(R.layout.item_patient_inspection_detail_list) {
    override fun easyConvert(
        holder: BaseViewHolder,
        item: PatientInspectionDetailResult.Inspection
    ) {
        // No child click ids are registered, so rows only display their four fields.
        val itemView=holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text=item.inspectionReport
        itemView.findViewById<TextView>(R.id.tv_result).text=item.inspectionResult
        itemView.findViewById<TextView>(R.id.tv_unit).text=item.unit
        itemView.findViewById<TextView>(R.id.tv_reference_range).text=item.referenceRange
    }

}
