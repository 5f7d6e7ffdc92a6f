/*
 * Binds each SummaryByIdBean into an item_summary_list_template row, showing its CREATE_TIME and
 * TITLE as given and its MEMO after a "说明：" label.
 */
package com.yx.hospitalonline.ui.followup.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import kotlinx.android.synthetic.main.item_summary_list_template.view.*

class TemplateSummaryAdapter :
    CommonRecyclerAdapter<SummaryByIdResult.SummaryByIdBean>(R.layout.item_summary_list_template) {

    override fun easyConvert(holder: BaseViewHolder, item: SummaryByIdResult.SummaryByIdBean) {
        holder.itemView.apply {

            tv_time.text = (item.CREATE_TIME)

            tv_name.text = (item.TITLE)

            // isNullOrEmpty treats a missing memo and an empty memo alike, so both show "说明：暂无"
            // instead of a bare label.
            if (item.MEMO.isNullOrEmpty())
                tv_sm.text = ("说明：暂无")
            else
                tv_sm.text = ("说明：${item.MEMO}")
        }
    }
}
