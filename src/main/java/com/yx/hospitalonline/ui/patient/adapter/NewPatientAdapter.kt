/*
 * Renders item_new_patient rows for two kinds of bean in one generic adapter, checking the runtime
 * type of each item. PatientRelBean rows get an avatar, name, registration time and a status label
 * whose text and colour come from STATUS. GetStaffPatientRelReqBean rows get only an avatar and
 * name. Items of any other type leave the recycled row unchanged.
 */
package com.yx.hospitalonline.ui.patient.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.GetStaffPatientRelReqResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_new_patient.view.*

/**
 * 功能描述  新的患者
 */
class NewPatientAdapter<T> : CommonRecyclerAdapter<T>(R.layout.item_new_patient) {

    override fun easyConvert(holder: BaseViewHolder, item: T) {
        // T is unchecked, so these `is` checks are what allow access to each bean's fields, and
        // the two beans read the avatar from different fields.
        if (item is PatientRelResult.PatientRelBean) {
            holder.itemView.iv_header.load(item.OP_ICON_URL)
            holder.itemView.tv_name.text = item.PATIENT_NAME
            holder.itemView.tv_time.text = item.REGISTER_TIME
            // Statuses "1" and "2" are both green, "3" uses the delete red, and any other value,
            // including null, gets a grey unknown label. Text and colour are always set together,
            // so a recycled row never keeps an earlier colour.
            when (item.STATUS) {
                "1" -> {
                    holder.itemView.tv_status.text = "报道中"
                    holder.itemView.tv_status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorGreen))
                }
                "2" -> {
                    holder.itemView.tv_status.text = "报道成功"
                    holder.itemView.tv_status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorGreen))
                }
                "3" -> {
                    holder.itemView.tv_status.text = "已拒绝"
                    holder.itemView.tv_status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorRedDelete))
                }
                else -> {
                    holder.itemView.tv_status.text = "未知状态"
                    holder.itemView.tv_status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorE7E7E7))
                }
            }
        } else if (item is GetStaffPatientRelReqResult.GetStaffPatientRelReqBean) {
            holder.itemView.iv_header.load(item.ICON_URL)
            holder.itemView.tv_name.text = item.PATIENT_NAME
            when (item.STATUS) {
                "0" -> {

                }
                "1" -> {

                }
                "2" -> {

                }
            }
        }


    }


}
