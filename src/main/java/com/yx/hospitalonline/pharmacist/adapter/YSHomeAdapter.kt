/*
 * Binds each prescription bean into one ys_home_adapter row, filling the doctor, department,
 * patient and creation-time text views. A single flag, set through setPreItem, decides for every
 * row whether tv_ys_prescriptions is shown. Rows that are already bound keep their old visibility
 * until they are bound again.
 */
package com.yx.hospitalonline.pharmacist.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PresResult

import kotlinx.android.synthetic.main.ys_home_adapter.view.*

class
YSHomeAdapter : CommonRecyclerAdapter<PresResult.PresBean>(R.layout.ys_home_adapter) {
    private var isPreItem: Boolean = false
    override fun easyConvert(holder: BaseViewHolder, item: PresResult.PresBean) {
        holder.itemView.apply {
            tv_ys_doc_name.text = "医生: ${item.DOC_NAME}"
            tv_ys_dep_name.text = "科室: ${item.DEP_NAME}"
            tv_ys_patient.text = "就诊人: ${item.CUST_NAME}"
            tv_ys_date.text = item.CREATE_TIME
            // The flag is read on every bind, so after setPreItem(true) each row bound from then
            // on hides the view.
            if (isPreItem) {
                tv_ys_prescriptions.visibility = View.GONE
            } else {
                tv_ys_prescriptions.visibility = View.VISIBLE
            }
        }
    }

    fun setPreItem(isPre: Boolean) {
        isPreItem = isPre
    }
}
