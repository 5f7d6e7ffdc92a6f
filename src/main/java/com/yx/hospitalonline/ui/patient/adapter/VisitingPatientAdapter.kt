/*
 * Renders visiting-patient rows. Only PatientRelBean items are bound, each showing an avatar, a
 * combined name, sex and age line, and a date line.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_visiting_patient.view.*

/**
 * 临时患者
 */
class VisitingPatientAdapter<T> : CommonRecyclerAdapter<T>(R.layout.item_visiting_patient) {

    override fun easyConvert(holder: BaseViewHolder, item: T) {
        if (item is PatientRelResult.PatientRelBean) {
            holder.itemView.iv_header.load(item.OP_ICON_URL)
            // The three parts are joined with four spaces, so a 35-year-old gives the name, the
            // sex2Str text and "35岁", spaced apart.
            holder.itemView.tv_message_title.text = item.PATIENT_NAME + "    " + CommonUtils.sex2Str(item.PATIENT_SEX) + "    " + IdCard.getAgeByIdCard(item.PATIENT_IDCARD) + "岁"
            // The visit date is shown when present. When it is null or empty, the registration
            // time is shown instead.
            if (item.VISIT_DATE.isNullOrEmpty()) {
                holder.itemView.tv_message_tips.text = item.REGISTER_TIME
            } else {
                holder.itemView.tv_message_tips.text = item.VISIT_DATE
            }

        }

    }
}
