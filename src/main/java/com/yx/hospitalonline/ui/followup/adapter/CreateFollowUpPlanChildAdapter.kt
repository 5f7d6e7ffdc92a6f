/*
 * Shows one sub-item of a follow-up task being created as a label and a content line. Both are
 * chosen by itemType and, for revisits, by revisitType. Only iv_delete is registered for child
 * clicks, and the parent adapter handles that tap by removing the sub-item.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.TaskItemDatas

class CreateFollowUpPlanChildAdapter :
    CommonRecyclerAdapter<TaskItemDatas>(R.layout.item_create_follow_up_child_plan) {
    init {
        addChildClickViewIds(
            R.id.iv_delete
        )
    }

    override fun easyConvert(holder: BaseViewHolder, item: TaskItemDatas) {
        val view = holder.itemView
        // Each type reads a different field for the content: the article title, the survey title,
        // the care text, or a fixed revisit description. Any other itemType, or any other
        // revisitType under "4", leaves the views with whatever text they already hold.
        when (item.itemType) {
            "1" -> {//患教文章
                view.findViewById<TextView>(R.id.tv_name).text = "患教文章："
                view.findViewById<TextView>(R.id.tv_content).text = item.articleTitle
            }
            "2" -> {//量表
                view.findViewById<TextView>(R.id.tv_name).text = "调查表："
                view.findViewById<TextView>(R.id.tv_content).text = item.dcbTitle
            }
            "3" -> {//关心提醒
                view.findViewById<TextView>(R.id.tv_name).text = "关心提醒："
                view.findViewById<TextView>(R.id.tv_content).text = item.careContent
            }
            "4" -> {//复查复诊
                view.findViewById<TextView>(R.id.tv_name).text = "复查复诊："
                when (item.revisitType) {
                    "1" -> {//直接线上复诊
                        view.findViewById<TextView>(R.id.tv_content).text = "直接线上复诊"
                    }
                    "2" -> {//直接到院复诊
                        view.findViewById<TextView>(R.id.tv_content).text = "直接到院复诊"
                    }
                    "3" -> {//先到院检查，并线上复诊"
                        // The two check-first revisit options add the item's checkItems after the
                        // fixed description.
                        view.findViewById<TextView>(R.id.tv_content).text = "先到院检查，并线上复诊，复诊项目：${item.checkItems}"
                    }
                    "4" -> {//先到院检查，并院内复诊"
                        view.findViewById<TextView>(R.id.tv_content).text = "先到院检查，并院内复诊，复诊项目：${item.checkItems}"
                    }
                }
            }
        }
    }

}
