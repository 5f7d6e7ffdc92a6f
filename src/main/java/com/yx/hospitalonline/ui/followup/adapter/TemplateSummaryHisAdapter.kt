/*
 * Fills the same item_summary_list_template row as TemplateSummaryAdapter, but for history
 * entries: it shows the time, the follow-up period and the CYZD text, and passes the row's delete
 * view to gone().
 */
package com.yx.hospitalonline.ui.followup.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.utils.gone
import kotlinx.android.synthetic.main.item_summary_list_template.view.*

class TemplateSummaryHisAdapter :
    CommonRecyclerAdapter<SummaryByIdResult.SummaryByIdBean>(R.layout.item_summary_list_template) {

    override fun easyConvert(holder: BaseViewHolder, item: SummaryByIdResult.SummaryByIdBean) {
        holder.itemView.apply {

            tv_time.text = (item.CREATE_TIME)

            // Puts SF_DATE_START and SF_DATE_END after a follow-up-period label, joined by "至",
            // start first.
            tv_name.text = ("随访期间：${item.SF_DATE_START}至${item.SF_DATE_END}")

            tv_sm.text = ("出院诊断：${item.CYZD}")

            tv_delete.gone()
        }
    }
}
