/*
 * Lists questionnaire templates as selectable rows with the title, provider, creation time and a
 * check mark driven by checkStatus. Taps on the check icon or its container are registered as
 * child clicks, so selection changes are left to the listener the screen installs.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.QuestionBean
import kotlinx.android.synthetic.main.item_follow_up_question.view.*

//问卷模板
class QuestionnaireTemplateAdapter :
    CommonRecyclerAdapter<QuestionBean>(R.layout.item_follow_up_question) {

    init {
        addChildClickViewIds(R.id.iv_item_check, R.id.ll_check)
    }

    override fun easyConvert(holder: BaseViewHolder, item: QuestionBean) {
        holder.itemView.apply {
            tv_name.text = item.title
            // An org named 平台 shows a fixed provider name instead; every other org shows its own
            // name with 提供 appended.
            if (item.orgName == "平台") {
                tv_org_info.text = "示例公司提供"
            } else {
                tv_org_info.text = item.orgName + "提供"
            }
            tv_time.text = item.createTime
            if (item.checkStatus) {
                iv_item_check.setImageResource(R.drawable.ic_circle_checked)
            } else {
                iv_item_check.setImageResource(R.drawable.ic_circle_unchecked)
            }
            // Only the last row hides its divider, using INVISIBLE so the row height stays the
            // same as the others.
            if (holder.adapterPosition == data.size - 1) {
                v_divider.visibility = View.INVISIBLE
            } else {
                v_divider.visibility = View.VISIBLE
            }
        }
    }

}
