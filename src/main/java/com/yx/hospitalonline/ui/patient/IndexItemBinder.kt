/*
 * Binds one patient relation row in a multi-type list. It shows the patient name, picks a checked
 * or unchecked checkbox image from isSelect, and passes itemClickable to setLayoutEnabled on the
 * row.
 */
package com.yx.hospitalonline.ui.patient

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.setLayoutEnabled

class IndexItemBinder : QuickItemBinder<PatientRelResult.PatientRelBean>() {
    override fun convert(holder: BaseViewHolder, data: PatientRelResult.PatientRelBean) {
        holder.setText(R.id.tv_patient_name_and_tel,data.PATIENT_NAME)
        val ivRightCheckbox = holder.getView<ImageView>(R.id.iv_right_checkbox)
        // Both branches set an image, so a recycled holder never keeps the previous row's check
        // state.
        if (data.isSelect){
            ivRightCheckbox.setImageResource(R.drawable.checkbox_choose_patient_check)
        } else {
            ivRightCheckbox.setImageResource(R.drawable.checkbox_choose_patient_normmal)
        }

        // Runs on every bind with this item's flag, so a reused row view gets the current item's
        // value.
        holder.itemView.setLayoutEnabled(data.itemClickable)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_choose_group
    }

    override fun onClick(
        holder: BaseViewHolder,
        view: View,
        data: PatientRelResult.PatientRelBean,
        position: Int
    ) {

    }
}
