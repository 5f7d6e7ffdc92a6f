/*
 * Lists drugs in a dialog by their drugNameStr alone, with no quantity, usage or selection state
 * on the row.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean

class MedicineZYDialogAdapter :
    CommonRecyclerAdapter<DrugListBean>(R.layout.item_zy_medicine_dialog) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_med_name).text = item.drugNameStr
    }

}
