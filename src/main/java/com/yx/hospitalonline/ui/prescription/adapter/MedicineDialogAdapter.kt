/*
 * Shows the selected drugs in a dialog list, each row with the drug name, a usage line built by
 * DrugUtils.getDrugUseDes from the whole bean, and the quantity.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean
import com.yx.hospitalonline.utils.DrugUtils

class MedicineDialogAdapter :
    CommonRecyclerAdapter<DrugListBean>(R.layout.item_medicine_dialog_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_med_name).text = item.DRUG_NAME

        itemView.findViewById<TextView>(R.id.tv_content).text = DrugUtils.getDrugUseDes(item)
        // Number and unit are joined with no space, e.g. DRUG_NUM 2 and DRUG_UNIT 盒 give 2盒.
        itemView.findViewById<TextView>(R.id.tv_num).text = "${item.DRUG_NUM}${item.DRUG_UNIT}"
    }

}
