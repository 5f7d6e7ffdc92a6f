/*
 * Shows patients as rows with an avatar, name, gender and age, deriving gender and age from the ID
 * card number instead of from separate fields.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.genderConver
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_patient_layout.view.*

class PageContentAdapter() : CommonRecyclerAdapter<PatientRelResult.PatientRelBean>(R.layout.item_patient_layout) {


    override fun easyConvert(holder: BaseViewHolder, item: PatientRelResult.PatientRelBean) {
        holder.itemView.iv_header.load(item.OP_ICON_URL)
        holder.itemView.tv_message_title.text = item.PATIENT_NAME
        val tvStatus = holder.itemView.tv_order_status
        // The tv_order_status view is passed to genderConver with the gender read from the ID
        // card, so this view is filled with gender data.
        genderConver(tvStatus, IdCard.getGenderByIdCard(item.PATIENT_IDCARD))
        // The age gets the 岁 suffix, so an age of 35 shows as "35岁".
        holder.itemView.tv_message_content.text = "${IdCard.getAgeByIdCard(item.PATIENT_IDCARD)}岁"
    }


}
