/*
 * Binds each task of a follow-up plan being created to one row of a timeline-style list. The row's
 * connector lines, dot and add/delete controls depend on its position. A nested list shows the
 * task's sub-items through CreateFollowUpPlanChildAdapter, and an EditText edits the task's
 * taskTimeLen. Edits flow back into the bound HidTaskItemDatas through MyTextWatch, which is
 * attached on each bind and kept in the EditText's tag so the next bind of a recycled row can
 * detach it. Taps on v_add2, v_add and iv_delete go to the owner, but deleting a sub-item is
 * handled here by changing the task's list.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.HidTaskItemDatas
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.toast
import com.yx.hospitalonline.view.CustomRecyclerView

class CreateFollowUpPlanAdapter : CommonRecyclerAdapter<HidTaskItemDatas>(R.layout.item_create_follow_up_plan) {

    /**
     * Copies text typed into one row's EditText into that row's item as a trimmed taskTimeLen. It
     * holds the item, context and EditText given at bind time, so it must be removed before the
     * view is bound to another item.
     */
    class MyTextWatch(context: Context, item: HidTaskItemDatas, mEdit: EditText) : TextWatcher {

        private var mItemTemp: HidTaskItemDatas? = item
        private var mContext: Context? = context
        private var mEditView: EditText? = mEdit

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

            // A dash typed at the end of text longer than one character is rejected. For example,
            // "12-" becomes "12", the user sees a toast, and "12" is stored. Calling setText here
            // runs this watcher again with "12", which takes the no-dash branch below and stores
            // the same value.
            if (s.toString().contains("-") && s.toString().last().toString().equals("-") && s.toString().length>1){
                val temp = s.toString().substring(0,s.toString().length-1)
                mContext?.toast("请输入正确的数字")
                mEditView?.setText(temp)
                mEditView?.moveSelection()
                mItemTemp?.taskTimeLen = temp.trim()
                return
            }

            //原来没输入横杠的
            if (!s.toString().contains("-")){
                mItemTemp?.taskTimeLen = s.toString().trim()
                return
            }

            //现在要输入横杠
            if (s.toString().contains("-") && s.toString().length==1){
                mItemTemp?.taskTimeLen = s.toString().trim()
                return
            }

            // What remains is a dash that is not at the end, as in "-5" or "1-2", which is stored
            // with only trimming applied.
            mItemTemp?.taskTimeLen = s.toString().trim()
        }

    }

    init {
        // Taps on these views reach the child-click listener set by the adapter's owner.
        addChildClickViewIds(
            R.id.v_add2,
            R.id.v_add,
            R.id.iv_delete
        )
    }

    override fun easyConvert(holder: BaseViewHolder, item: HidTaskItemDatas) {
        val view = holder.itemView
        // Row position picks the timeline decoration. The first row hides the top connector; with
        // a single row it hides delete and shows add, otherwise the reverse. The last row shows
        // both connectors and add but hides delete and the dot. Middle rows show delete and both
        // connectors but not add. A row that is both first and last takes only the first branch.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.v_top, true)
            holder.setGone(R.id.v_bottom, false)
            holder.setVisible(R.id.v_dot, true)
            if (data.size == 1) {
                holder.setGone(R.id.iv_delete, true)
                holder.setGone(R.id.v_add, false)
            } else {
                holder.setGone(R.id.iv_delete, false)
                holder.setGone(R.id.v_add, true)
            }
        } else if (holder.adapterPosition == data.size - 1) {
            holder.setGone(R.id.v_top, false)
            holder.setGone(R.id.v_bottom, false)
            holder.setGone(R.id.v_add, false)
            holder.setGone(R.id.iv_delete, true)
            holder.setVisible(R.id.v_dot, false)
        } else {
            holder.setGone(R.id.iv_delete, false)
            holder.setGone(R.id.v_add, true)
            holder.setVisible(R.id.v_top, true)
            holder.setVisible(R.id.v_bottom, true)
            holder.setVisible(R.id.v_dot, false)
        }
        // Task labels count from one, so position 2 shows "任务3：".
        holder.setText(R.id.tv_task, "任务" + (holder.adapterPosition + 1) + "：")
        // A new child adapter is built on every bind, so no state in the nested list survives
        // rebinding.
        val adapter = CreateFollowUpPlanChildAdapter()
        view.findViewById<CustomRecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<CustomRecyclerView>(R.id.rv_list).adapter = adapter


        val et_txt = view.findViewById<EditText>(R.id.et_len)
        // The watcher left from an earlier bind of this recycled view is detached first. Otherwise
        // it would keep writing into the earlier item, and the setText below would fire it as
        // well.
        if (et_txt.tag is TextWatcher){
            et_txt.removeTextChangedListener(et_txt.tag as TextWatcher)
        }
        et_txt.setText(item?.taskTimeLen)
        // The item type is non-null, so a fresh watcher is always attached and stored in the tag
        // for the next rebind.
        item?.let {
            val mWatcher = MyTextWatch(view.context,it,et_txt)
            et_txt.addTextChangedListener(mWatcher)
            et_txt.tag = mWatcher
        }

        // Sub-item deletion is wired only when the task has sub-items. A delete removes the entry
        // at the clicked position from the task's list and from the child adapter's data, then
        // hides the container once the adapter has no entries left.
        if (item.taskItemDatas.isNotEmpty()) {
            view.findViewById<LinearLayout>(R.id.ll_child_list).visibility = View.VISIBLE
            adapter.setList(item.taskItemDatas)
            adapter.setOnItemChildClickListener { adapter, _, position ->
                item.taskItemDatas.removeAt(position)
                adapter.data.removeAt(position)
                if (adapter.data.size == 0)
                    view.findViewById<LinearLayout>(R.id.ll_child_list).visibility = View.GONE
                else
                    view.findViewById<LinearLayout>(R.id.ll_child_list).visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            }
        } else {
            view.findViewById<LinearLayout>(R.id.ll_child_list).visibility = View.GONE
        }


    }

}
