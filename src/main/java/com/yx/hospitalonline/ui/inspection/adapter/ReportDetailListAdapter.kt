package com.yx.hospitalonline.ui.inspection.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter

/**
 * Rows of an inspection report: one result line per item. An empty item shows as a row with its
 * number and "--" for the result, as the report detail screen fills the list with placeholders.
 */
class ReportDetailListAdapter : CommonRecyclerAdapter<String>(R.layout.item_report_detail_list) {

    override fun easyConvert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_report_item_index, "${holder.adapterPosition + 1}")
        holder.setText(R.id.tv_report_item_value, if (item.isEmpty()) "--" else item)
    }
}
