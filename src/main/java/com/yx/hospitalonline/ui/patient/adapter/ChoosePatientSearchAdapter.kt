/*
 * Binds patient search results into rows that show an avatar, a name, sex text and an age derived
 * from the ID card number. The check mark follows each bean's own isSelect flag. Selection
 * therefore lives in the data, and the list must be rebound after that flag changes.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_choose_patient_item.view.*

class ChoosePatientSearchAdapter : CommonRecyclerAdapter<PatientRelResult.PatientRelBean>(R.layout.item_choose_patient_item) {

    override fun easyConvert(holder: BaseViewHolder, mPatient: PatientRelResult.PatientRelBean) {
        holder.itemView.apply {
            iv_header.load(mPatient.OP_ICON_URL)
            tv_message_title.text = mPatient.PATIENT_NAME
            tv_order_status.text = mPatient.patientSexValue()
            // The computed age gets the suffix 岁, so an age of 35 reads as "35岁".
            tv_message_content.text = "${IdCard.getAgeByIdCard(mPatient.PATIENT_IDCARD)}岁"
            holder.getView<ImageView>(R.id.iv_check).isSelected = mPatient.isSelect

        }
    }
}
