/*
 * Sectioned list of report applications built on BaseSectionQuickAdapter. Header entries go
 * through convertHeader with the header layout given to the constructor, and other entries go
 * through convert with the layout set in init. Each order row shows its number, project and date,
 * plus a status label and a cancel view whose states both come from IS_USED.
 */
package com.yx.hospitalonline.ui.inspection.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.utils.StringConvertUtils
import com.yx.hospitalonline.utils.invisible
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.visible

class ReportApplyListAdapter(_data: MutableList<ReportApplySection>) :
    BaseSectionQuickAdapter<ReportApplySection, BaseViewHolder>(
        R.layout.item_report_apply_header,
        _data
    ) {

    init {
        setNormalLayout(R.layout.item_report_apply_item)//布局必须是item的布局
        addChildClickViewIds(R.id.tv_cancel) // 添加点击事件
    }

    override fun convert(holder: BaseViewHolder, item: ReportApplySection) {
        // Both branches reset the background and the divider because rows are recycled. The last
        // row of a section gets the shape_bottom_left_right_white drawable and a hidden divider,
        // while any other row gets white and a visible divider.
        if (item.isItemEnd) {
            holder.itemView.background = ktDrawable(context, R.drawable.shape_bottom_left_right_white)
            holder.getView<View>(R.id.view_line).invisible()
        } else {
            holder.itemView.setBackgroundColor(ktColor(context, R.color.white))
            holder.getView<View>(R.id.view_line).visible()
        }

        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_order_num).text = item.TJ_ID
        itemView.findViewById<TextView>(R.id.tv_order_content).text = item.projectName
        val status = itemView.findViewById<TextView>(R.id.tv_order_status)
        StringConvertUtils.setReportStatus(status, item.IS_USED)
        val cancel = itemView.findViewById<TextView>(R.id.tv_cancel)
        StringConvertUtils.setReportEditStatus(cancel, item.IS_USED)
        itemView.findViewById<TextView>(R.id.tv_order_date_value).text = item.ORDER_TIME
    }


    override fun convertHeader(helper: BaseViewHolder, item: ReportApplySection) {
        helper.setText(R.id.item_title, item.headerTitle)
    }

}
