/*
 * Shows each task of a follow-up plan as a numbered timeline entry, with its linked items in a
 * nested list bound by FollowupPlanTitleDetailChildAdapter. A click on an item's content opens an
 * article screen or a questionnaire web page, depending on itemType. A delete click handler
 * removes the item from the task and from the child list, and hides the nested area once it is
 * empty. The timing field turns the signed taskTimeLen into a before, after or same-day prefix.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.Item
import com.yx.hospitalonline.bean.result.Task
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.followup.FollowUpPlanArticleContentActivity
import com.yx.hospitalonline.utils.toBundle
import kotlinx.android.synthetic.main.item_follow_up_plan_title_detail.view.*

//任务列表
class FollowupPlanTitleDetailAdapter :
    CommonRecyclerAdapter<Task>(R.layout.item_follow_up_plan_title_detail) {

    override fun easyConvert(holder: BaseViewHolder, item: Task) {
        holder.itemView.apply {
            // The first row hides its top connector and the last row hides its bottom one. With
            // one row, position 0 matches first and the check below hides the bottom line too.
            when (holder.adapterPosition) {
                0 -> {
                    holder.setGone(R.id.v_top, true)
                    holder.setGone(R.id.v_bottom, false)
                }
                data.size - 1 -> {
                    holder.setGone(R.id.v_top, false)
                    holder.setGone(R.id.v_bottom, true)
                }
                else -> {
                    // Middle rows make both connectors visible again, undoing the hidden state a
                    // recycled end row may carry.
                    holder.setVisible(R.id.v_top, true)
                    holder.setVisible(R.id.v_bottom, true)
                }
            }
            if (data.size == 1) {
                holder.setGone(R.id.v_bottom, true)
            }

            // Labels are 1-based: position 0 shows 任务1：, and position 2 shows 任务3：.
            holder.setText(R.id.tv_num, "任务" + (holder.adapterPosition + 1) + "：")

            // A new child adapter on each bind means clicks and data never carry over from a task
            // that the recycled row showed earlier.
            val childAdapter = FollowupPlanTitleDetailChildAdapter()
            rv_list.layoutManager = LinearLayoutManager(this.context)
            rv_list.adapter = childAdapter

            // With an empty itemList no click ids or listener are set and the nested area stays
            // hidden.
            if (item.itemList.isNotEmpty()) {
                childAdapter.addChildClickViewIds(
                    R.id.tv_content,
                    R.id.iv_delete
                )
                ll_child_list.visibility = View.VISIBLE
                childAdapter.setList(item.itemList)
                // The listener captures this bind's item and views, so it always acts on the task
                // currently shown in the row.
                childAdapter.setOnItemChildClickListener { adapter, view, position ->
                    when (view.id) {
                        R.id.iv_delete -> {
                            // The item is taken out of the task model and out of the child
                            // adapter's data. The whole child list is then redrawn, so later rows
                            // get their new positions.
                            item.itemList.removeAt(position)
                            adapter.data.removeAt(position)
                            if (adapter.data.size == 0) {
                                ll_child_list.visibility = View.GONE
                            } else {
                                ll_child_list.visibility = View.VISIBLE
                            }
                            adapter.notifyDataSetChanged()
                        }
                        R.id.tv_content -> {
                            // Type "1" opens the article screen with the item's articleId under
                            // ARTICLE_ID. Type "2" opens the questionnaire page with questionId
                            // placed in the query JSON. Any other type does nothing on tap.
                            when ((adapter.data[position] as Item).itemType) {
                                "1" -> {
                                    //教育文章
                                    val intent = Intent(this.context, FollowUpPlanArticleContentActivity::class.java)
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                                    // view's context is not an Activity context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.putExtras(
                                        arrayOf<Pair<String, Any?>>(
                                            "ARTICLE_ID" to (adapter.data[position] as Item).articleId
                                        ).toBundle()
                                    )
                                    this.context.startActivity(intent)
                                }
                                "2" -> {
                                    //调查表
                                    SCWebViewActivity.startWebActivity(
                                        this.context,
                                        url = "https://hospital.example/hlwyyweb/#/pages/follow-up/followUpPlan/APPquestionnaire?query={\"id\":${(adapter.data[position] as Item).questionId}}"
                                    )
                                }
                            }

                        }
                    }
                }
            } else {
                ll_child_list.visibility = View.GONE
            }

            // taskTimeLen is a numeric string with an optional minus sign. For example, "-3" shows
            // 前3, "5" shows 后5 and "0" shows 当. An empty or non-numeric string makes toInt throw
            // NumberFormatException.
            if (item.taskTimeLen.toInt() < 0) {
                et_len.text = "前" + item.taskTimeLen.replace("-", "")
            } else if (item.taskTimeLen.toInt() > 0) {
                et_len.text = "后" + item.taskTimeLen
            } else {
                et_len.text = "当"
            }
        }
    }

}
