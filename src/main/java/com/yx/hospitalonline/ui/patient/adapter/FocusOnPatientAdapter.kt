/*
 * Binds followed patients into single-line rows of an avatar plus name, sex text and age. The
 * adapter is generic but fills only rows whose item is a PatientRelBean. Any other item leaves the
 * recycled row's views as they were.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_focus_on_patient.view.*

class FocusOnPatientAdapter<T> : CommonRecyclerAdapter<T>(R.layout.item_focus_on_patient) {
    override fun easyConvert(holder: BaseViewHolder, item: T) {
        holder.itemView.apply {
            if (item is PatientRelResult.PatientRelBean){
                iv_header.load(item.OP_ICON_URL)
                // The three fields are joined with four spaces each, and the age carries the 岁
                // suffix.
                tv_message_title.text = "${item.PATIENT_NAME}    ${CommonUtils.sex2Str(item.PATIENT_SEX)}    ${IdCard.getAgeByIdCard(item.PATIENT_IDCARD)}岁"
            }
        }
    }
}
