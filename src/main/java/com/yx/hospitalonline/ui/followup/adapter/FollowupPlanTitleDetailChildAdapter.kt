/*
 * Renders one linked item of a follow-up task as a label plus content line, with both chosen by
 * itemType: 1 is an article title, 2 a questionnaire title, 3 care reminder text and 4 a revisit
 * mode. Articles and questionnaires are drawn in green; FollowupPlanTitleDetailAdapter opens those
 * two types on tap. Reminders and revisits use the plain value colour.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.Item
import kotlinx.android.synthetic.main.item_create_follow_up_child_plan.view.*

//任务关联子列表
class FollowupPlanTitleDetailChildAdapter :
    CommonRecyclerAdapter<Item>(R.layout.item_create_follow_up_child_plan) {

    override fun easyConvert(holder: BaseViewHolder, item: Item) {
        holder.itemView.apply {
            // An unrecognised itemType sets no text or colour, so a recycled row keeps whatever
            // the previous item drew.
            when (item.itemType) {
                "1" -> {
                    tv_name.text = "患教文章："
                    tv_content.text = item.articleTitle
                    tv_content.setTextColor(ContextCompat.getColor(context,R.color.colorGreen))
                }
                "2" -> {
                    tv_name.text = "调查表："
                    tv_content.text = item.dcbTitle
                    tv_content.setTextColor(ContextCompat.getColor(context,R.color.colorGreen))
                }
                "3" -> {
                    tv_name.text = "关心提醒："
                    tv_content.text = item.careContent
                    tv_content.setTextColor(ContextCompat.getColor(context,R.color.ss_setting_item_value))
                }
                "4" -> {
                    tv_name.text = "复查复诊："
                    tv_content.setTextColor(ContextCompat.getColor(context,R.color.ss_setting_item_value))
                    // revisitType 1 to 4 map to online revisit, in-hospital revisit, exam then
                    // online, and exam then in-hospital. Any other value leaves the content text
                    // unchanged from the last bind.
                    when (item.revisitType) {
                        "1" -> {
                            tv_content.text = "直接线上复诊"
                        }
                        "2" -> {
                            tv_content.text = "直接到院复诊"
                        }
                        "3" -> {
                            tv_content.text = "先到院检查，并线上复诊"
                        }
                        "4" -> {
                            tv_content.text = "先到院检查，并院内复诊"
                        }
                    }
                }
            }
            // The delete icon is hidden on every row, whatever the type.
            iv_delete.visibility = View.GONE
        }
    }

}
