/*
 * Fills a group management list with each group's name and patient count.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.utils.setTextforegroundColor
import kotlinx.android.synthetic.main.item_group_management.view.*

class GroupManagementAdapter : CommonRecyclerAdapter<PatientGroupResult.PatientGroupBean>(R.layout.item_group_management) {
    override fun easyConvert(holder: BaseViewHolder, item: PatientGroupResult.PatientGroupBean) {
        holder.itemView.apply {
            tv_group_name.setTextforegroundColor(item.GROUP_NAME,"")
            // Both values pass an empty second argument, unlike the edit-mode rows in
            // ChooseGroupAdapter, which add the count in parentheses.
            tv_count.setTextforegroundColor(item.PATIENT_COUNT,"")
        }
    }
}
