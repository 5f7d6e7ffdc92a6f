/*
 * Lists a patient's follow-up task history as a vertical timeline of dated entries, one TaskBean
 * per row. Each row sets its connector lines from its position. It then fills the label and
 * content from TASK_TYPE and the status text from TASK_STATUS. Taps on the content text are
 * registered as child clicks for the owner to handle.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.TaskBean
import com.yx.hospitalonline.utils.ktColor

class FollowUpHisAdapter : CommonRecyclerAdapter<TaskBean>(R.layout.item_follow_up_his) {

    init {
        addChildClickViewIds(
            R.id.tv_content
        )
    }

    override fun easyConvert(holder: BaseViewHolder, item: TaskBean) {
        val view = holder.itemView
        // The first row hides the top line and the last row hides the bottom one, so the line
        // starts and ends at the outer entries. Middle rows show both lines.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.v_top, true)
            holder.setGone(R.id.v_bottom, false)
        } else if (holder.adapterPosition == data.size - 1) {
            holder.setGone(R.id.v_top, false)
            holder.setGone(R.id.v_bottom, true)
        } else {
            holder.setVisible(R.id.v_top, true)
            holder.setVisible(R.id.v_bottom, true)
        }
        // This is needed for a one-row list. Position 0 matches the first branch, which showed the
        // bottom line, so it is hidden again here. With size 1, both v_top and v_bottom end up
        // gone.
        if (data.size == 1) {
            holder.setGone(R.id.v_bottom, true)
        }
        holder.setText(R.id.tv_order_time, item.CREATE_TIME)
        // Content colour is reset to the default before the type switch, because a recycled row
        // may have been tinted green by an article or survey entry. Only types "1" and "2" turn it
        // green.
        view.findViewById<TextView>(R.id.tv_content).setTextColor(view.context.ktColor(R.color.ss_setting_item_value))
        // Types outside "1" to "4" leave the label and content text from any earlier bind.
        when (item.TASK_TYPE) {
            "1" -> {//患教文章
                view.findViewById<TextView>(R.id.tv_name).text = "患教文章："
                view.findViewById<TextView>(R.id.tv_content).setTextColor(view.context.ktColor(R.color.colorGreen))
                view.findViewById<TextView>(R.id.tv_content).text = item.ARTICLE_TITLE
            }
            "2" -> {//量表
                view.findViewById<TextView>(R.id.tv_name).text = "调查表："
                view.findViewById<TextView>(R.id.tv_content).setTextColor(view.context.ktColor(R.color.colorGreen))
                view.findViewById<TextView>(R.id.tv_content).text = item.QUESTION_TITLE
            }
            "3" -> {//关心提醒
                view.findViewById<TextView>(R.id.tv_name).text = "关心提醒："
                view.findViewById<TextView>(R.id.tv_content).text = item.CARE_CONTENT
            }
            "4" -> {//复查复诊
                view.findViewById<TextView>(R.id.tv_name).text = "复查复诊："
                // Unlike the plan-creation sub-item adapter, the check-first revisit types here
                // show only the fixed text, without check items.
                when (item.REVISIT_TYPE) {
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
        // Status codes "0" to "9" map to fixed labels. Any other value clears the text, so a
        // recycled row does not keep an old status.
        when (item.TASK_STATUS) {
            "0" -> {
                holder.setText(R.id.tv_state, "已发放")
            }
            "1" -> {
                holder.setText(R.id.tv_state, "执行中")
            }
            "2" -> {
                holder.setText(R.id.tv_state, "未阅读")
            }
            "3" -> {
                holder.setText(R.id.tv_state, "已阅读")
            }
            "4" -> {
                holder.setText(R.id.tv_state, "未填写")
            }
            "5" -> {
                holder.setText(R.id.tv_state, "已填写")
            }
            "6" -> {
                holder.setText(R.id.tv_state, "已回复")
            }

            "7" -> {
                holder.setText(R.id.tv_state, "已综评")
            }
            "8" -> {
                holder.setText(R.id.tv_state, "已完成")
            }
            "9" -> {
                holder.setText(R.id.tv_state, "已过期")
            }
            else -> {
                holder.setText(R.id.tv_state, "")
            }
        }
    }

}
