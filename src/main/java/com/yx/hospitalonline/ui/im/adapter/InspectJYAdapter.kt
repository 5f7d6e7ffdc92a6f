/*
 * Lists inspection records, filling the same row layout as InspectJCAdapter but from
 * inspectionName and inspectionDate.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientInspectionListResult
import java.text.SimpleDateFormat

class InspectJYAdapter :
    CommonRecyclerAdapter<PatientInspectionListResult.PatientInspectionListBean>(R.layout.item_inspect_report_2){
    override fun easyConvert(holder: BaseViewHolder, item: PatientInspectionListResult.PatientInspectionListBean) {
        val itemView=holder.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text=item.inspectionName
        val format = SimpleDateFormat("yyyy-MM-dd")
        // The date text is copied unchanged from inspectionDate into the row.
        itemView.findViewById<TextView>(R.id.tv_time).text=item.inspectionDate
    }
}
