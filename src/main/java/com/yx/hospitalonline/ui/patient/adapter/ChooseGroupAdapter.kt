/*
 * Renders a selectable list of patient groups in which at most one row carries a checked mark. Two
 * private fields drive every bind. The edit flag decides whether the check icon and the patient
 * count appear. The stored position decides which row is checked. Callers switch modes with
 * setEdit and pick a row with setSelectPosition, which refreshes the whole list.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.utils.setTextforegroundColor
import kotlinx.android.synthetic.main.item_choose_group.view.*

class ChooseGroupAdapter : CommonRecyclerAdapter<PatientGroupResult.PatientGroupBean>(R.layout.item_choose_group) {

    private var isEdit = false
    // Starts at -1, so no row is checked until setSelectPosition is called.
    private var mPosition:Int = -1

    override fun easyConvert(holder: BaseViewHolder, item: PatientGroupResult.PatientGroupBean) {
        holder.itemView.apply {
            if (isEdit){
                iv_check.visibility =View.VISIBLE
                // In edit mode the count is passed wrapped in full-width parentheses, so a count
                // of 3 becomes "（3）".
                tv_group_name.setTextforegroundColor(item.GROUP_NAME,"（${item.PATIENT_COUNT}）")
            }else{
                iv_check.visibility =View.GONE
                tv_group_name.setTextforegroundColor(item.GROUP_NAME,"")
            }
            // Compares the row's current adapter position with the stored one, so after
            // setSelectPosition(2) only the row at position 2 is checked.
            iv_check.isSelected = mPosition == holder.adapterPosition
            if (iv_check.isSelected) iv_check.setImageResource(R.drawable.checkbox_choose_patient_check)else iv_check.setImageResource(
                R.drawable.checkbox_choose_patient_normmal)

        }
    }

    // Does not refresh rows itself, so the new mode appears only after the list is rebound.
    fun setEdit(isEdit:Boolean){
        this.isEdit = isEdit
    }

    fun setSelectPosition(mPosition:Int){
        this.mPosition = mPosition
        // Rebinds every row so the previously checked row loses its mark as well.
        this.notifyDataSetChanged()
    }

}
