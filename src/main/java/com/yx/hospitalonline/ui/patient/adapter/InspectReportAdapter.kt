/*
 * Lists inspection report entries, binding each section's project name as the row title and its
 * ORDER_TIME value into the time field.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.ReportApplySection
import kotlinx.android.synthetic.main.item_inspect_report.view.*

class InspectReportAdapter : CommonRecyclerAdapter<ReportApplySection>(R.layout.item_inspect_report) {
    override fun easyConvert(holder: BaseViewHolder, item: ReportApplySection) {
        holder.itemView.apply {
            tv_title.text = item.projectName
            tv_time.text = item.ORDER_TIME
        }
    }
}
