/*
 * Binds patient search results into item_search_item_layout rows, showing only the avatar from
 * OP_ICON_URL and the patient name. The bean's other fields are ignored.
 */
package com.yx.hospitalonline.ui.patient.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_search_item_layout.view.*

class SearchPatientAdapter() : CommonRecyclerAdapter<PatientRelResult.PatientRelBean>(R.layout.item_search_item_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: PatientRelResult.PatientRelBean) {

        holder.itemView.civ_header.load(item.OP_ICON_URL)
        holder.itemView.tv_search_name.text = item.PATIENT_NAME
    }
}
