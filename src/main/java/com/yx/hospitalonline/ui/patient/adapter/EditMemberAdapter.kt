/*
 * Lays out a member list in which ordinary rows show a member's avatar and name, while rows with
 * itemType 1 or 2 act as add and remove buttons. The edit flag affects only member rows, where it
 * reveals the delete icon. setDeleteEdit changes the flag and rebinds every row so all icons
 * update together.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_edit_group.view.*

class EditMemberAdapter : CommonRecyclerAdapter<PatientRelResult.PatientRelBean>(R.layout.item_edit_group) {

    var isEdit = false

    override fun easyConvert(holder: BaseViewHolder, item: PatientRelResult.PatientRelBean) {
        holder.itemView.apply {
            // Each branch sets every view it toggles, because a recycled row may arrive with the
            // other branch's visibility.
            if (item.itemType == 1 || item.itemType == 2){
                fl_footer_layout.visibility = View.VISIBLE
                rc_left.visibility = View.GONE
                iv_delete.visibility = View.GONE
                // INVISIBLE keeps the name's space reserved, unlike GONE.
                tv_name.visibility = View.INVISIBLE
                if (item.itemType == 1)iv_footer.text = "＋" else iv_footer.text = "－"
            }else{
                if (isEdit) iv_delete.visibility = View.VISIBLE else iv_delete.visibility = View.GONE
                fl_footer_layout.visibility = View.GONE
                rc_left.visibility = View.VISIBLE
                tv_name.visibility = View.VISIBLE
                rc_left.load(item.OP_ICON_URL,clear = true)
                tv_name.text = item.PATIENT_NAME
            }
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
