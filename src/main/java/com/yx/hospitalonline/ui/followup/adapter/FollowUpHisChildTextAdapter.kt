/*
 * Shows one sub-item of a patient's follow-up plan task as a label and a content line, chosen by
 * itemType and, for revisits, by revisitType. It registers no child-click views, so rows only
 * display data unless the owner adds click handling.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientSfPlanTaskItemBean

class FollowUpHisChildTextAdapter :
    CommonRecyclerAdapter<PatientSfPlanTaskItemBean>(R.layout.item_follow_up_child_text) {

    override fun easyConvert(holder: BaseViewHolder, item: PatientSfPlanTaskItemBean) {
        val view = holder.itemView
        // For types "1" to "3" the content comes from the article title, the survey title or the
        // care text. Revisit type "4" shows a fixed description for each revisitType, with no
        // check items. Other values leave the views unchanged from their last bind.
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
                        view.findViewById<TextView>(R.id.tv_content).text = "先到院检查，并线上复诊"
                    }
                    "4" -> {//先到院检查，并院内复诊"
                        view.findViewById<TextView>(R.id.tv_content).text = "先到院检查，并院内复诊"
                    }
                }
            }
        }
    }

}
