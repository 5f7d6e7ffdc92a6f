/*
 * Binds UsageDosageUnitBean entries one per row, writing the string form of B_VAL into the
 * tv_language view; nothing else about the entry is shown.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult.UsageDosageUnitBean

class MeRemarkAdapter :
    CommonRecyclerAdapter<UsageDosageUnitBean>(R.layout.item_yybz) {
    override fun easyConvert(holder: BaseViewHolder, item: UsageDosageUnitBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_language).text = item.B_VAL.toString()
    }

}
