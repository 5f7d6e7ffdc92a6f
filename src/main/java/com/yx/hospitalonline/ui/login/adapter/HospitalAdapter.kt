/*
 * Shows each hospital's ORG_NAME in the tv_p1 text of an item_hospital_layout row;
 * CommonRecyclerAdapter supplies the rest of the adapter behaviour.
 */
package com.yx.hospitalonline.ui.login.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.HospitalResult

class HospitalAdapter() :
    CommonRecyclerAdapter<HospitalResult.Hospital>(R.layout.item_hospital_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: HospitalResult.Hospital) {
        // The view is looked up again on every bind rather than being cached.
        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_p1)
        tvTitle.text = item.ORG_NAME
    }
}
