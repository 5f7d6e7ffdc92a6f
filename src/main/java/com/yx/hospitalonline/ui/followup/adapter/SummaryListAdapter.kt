/*
 * Lists summaries showing their creation time, follow-up date range and discharge diagnosis. The
 * delete control in the layout is hidden on every row.
 */
package com.yx.hospitalonline.ui.followup.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.gone
import kotlinx.android.synthetic.main.item_summary_list_template.view.*

class SummaryListAdapter :
    CommonRecyclerAdapter<SummaryByIdResult.SummaryByIdBean>(R.layout.item_summary_list_template) {

    override fun easyConvert(holder: BaseViewHolder, item: SummaryByIdResult.SummaryByIdBean) {
        holder.itemView.apply {
            tv_time.text = item.CREATE_TIME
            // Both ends of the range pass through CommonUtils.stringToStr with the pattern
            // yyyy-MM-dd and are joined with 至.
            tv_name.text = "随访日期段："+ CommonUtils.stringToStr(item.SF_DATE_START,"yyyy-MM-dd")+
                    "至"+CommonUtils.stringToStr(item.SF_DATE_END,"yyyy-MM-dd")
            tv_sm.text = "出院诊断："+item.CYZD
            //删除按钮
            tv_delete.gone()
        }
    }

}
