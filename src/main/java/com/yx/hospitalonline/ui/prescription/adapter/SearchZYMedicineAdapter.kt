/*
 * Binds each drug entry in the item_zy_specs layout by setting only its drugNameStr text. No other
 * field of the item is read.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult
import kotlinx.android.synthetic.main.item_zy_specs.view.*

class SearchZYMedicineAdapter : CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_zy_specs) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            tv_name.text = item.drugNameStr
        }
    }
}
