/*
 * Shows group members as cells with an avatar and a name, and keeps an edit flag for callers.
 * setDeleteEdit stores the flag and rebinds every row, and getEditStatus reads it back.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_edit_group2.view.*

class EditMember2Adapter : CommonRecyclerAdapter<PatientRelResult.PatientRelBean>(R.layout.item_edit_group2) {

    // Public, so assigning it directly skips the refresh that setDeleteEdit performs.
    var isEdit = false

    override fun easyConvert(holder: BaseViewHolder, item: PatientRelResult.PatientRelBean) {
        holder.itemView.apply {
            iv_header.load(item.OP_ICON_URL,clear = true)
            tv_name.text = item.PATIENT_NAME
        }
    }

    fun setDeleteEdit(isEdit:Boolean){
        this.isEdit = isEdit
        this.notifyDataSetChanged()
    }

    fun getEditStatus(): Boolean {
        return isEdit
    }
}
