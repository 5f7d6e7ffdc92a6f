/*
 * Lists examination records, showing each record's name and date in the shared inspect report row
 * layout.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientExamineListResult
import java.text.SimpleDateFormat

class InspectJCAdapter :
    CommonRecyclerAdapter<PatientExamineListResult.PatientExamineListBean>(R.layout.item_inspect_report_2){
    override fun easyConvert(holder: BaseViewHolder, item: PatientExamineListResult.PatientExamineListBean) {
        val itemView=holder.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text=item.examineName
        val format = SimpleDateFormat("yyyy-MM-dd")
        // The date is shown exactly as held in examineDate, with no parsing or reformatting.
        itemView.findViewById<TextView>(R.id.tv_time).text=item.examineDate
    }
}
