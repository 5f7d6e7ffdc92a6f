/*
 * Binds one follow-up plan record per row, showing its title, status, issue date and a base-time
 * line. It then fills a nested vertical list with that plan's tasks through
 * FollowUpHisRightChildAdapter, which in turn nests an item list for each task.
 */
package com.yx.hospitalonline.ui.followup.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientSfPlanBean
import kotlinx.android.synthetic.main.item_follow_up_his_right.view.*

class FollowUpHisRightAdapter :
    CommonRecyclerAdapter<PatientSfPlanBean>(R.layout.item_follow_up_his_right) {

    override fun easyConvert(holder: BaseViewHolder, item: PatientSfPlanBean) {
        holder.itemView.apply {
            //随访计划标题
            tv_plan_title.text = item.planTitle
            tv_status.text = item.taskStatusName
            tv_task_date.text = "发放时间："+item.taskDate
            // A null or empty start time shows the placeholder 暂无 after the base-time label, so
            // the label is never followed by a blank.
            if (item.planStartTime.isNullOrEmpty()) {
                tv_plan_start_time.text = item.baseTimeTypeName +"："+"暂无"
            }else{
                tv_plan_start_time.text = item.baseTimeTypeName +"："+item.planStartTime
            }

            // A new child adapter is made on every bind, so a recycled row never keeps the
            // previous plan's tasks. Nested scrolling is off so the inner list moves with the
            // outer one.
            val followUpHisRightChildAdapter = FollowUpHisRightChildAdapter()
            rv_list.adapter = followUpHisRightChildAdapter
            rv_list.isNestedScrollingEnabled = false
            rv_list.layoutManager = LinearLayoutManager(this.context)
            followUpHisRightChildAdapter.setList(item.taskList)
        }
    }

}
