/*
 * Draws one task of a follow-up plan as a timeline entry. The connector lines above and below the
 * node are hidden at the ends of the list, the schedule time is shown, and the task's items go
 * into a nested list bound by FollowUpHisChildTextAdapter.
 */
package com.yx.hospitalonline.ui.followup.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientSfPlanTaskBean
import kotlinx.android.synthetic.main.item_follow_up_his_child.view.*

class FollowUpHisRightChildAdapter :
    CommonRecyclerAdapter<PatientSfPlanTaskBean>(R.layout.item_follow_up_his_child) {

    override fun easyConvert(holder: BaseViewHolder, item: PatientSfPlanTaskBean) {
        holder.itemView.apply {
            // The first row hides its top connector and the last row hides its bottom one, so the
            // line starts and ends at the outer nodes; middle rows show both.
            if (holder.adapterPosition == 0) {
                holder.setGone(R.id.v_top, true)
                holder.setGone(R.id.v_bottom, false)
            } else if (holder.adapterPosition == data.size - 1) {
                holder.setGone(R.id.v_top, false)
                holder.setGone(R.id.v_bottom, true)
            } else {
                holder.setGone(R.id.v_top, false)
                holder.setGone(R.id.v_bottom, false)
            }

            // With a single row, position 0 takes the first branch, which keeps the bottom line,
            // so it is hidden here as well.
            if (data.size == 1) {
                holder.setGone(R.id.v_bottom, true)
            }
            holder.setText(R.id.tv_plan_day_name,item.taskScheduleTime)

            // A fresh inner adapter per bind keeps a recycled row from showing another task's
            // items.
            val followUpHisChildAdapter = FollowUpHisChildTextAdapter()
            rv_list.adapter = followUpHisChildAdapter
            rv_list.isNestedScrollingEnabled = false
            rv_list.layoutManager = LinearLayoutManager(this.context)
            followUpHisChildAdapter.setList(item.itemList)
        }
    }

}
