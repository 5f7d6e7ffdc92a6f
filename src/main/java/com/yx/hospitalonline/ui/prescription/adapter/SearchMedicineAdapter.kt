/*
 * Binds a drug search result with its name, the DRUG_ORG text, and a two-line spec and unit-price
 * text. The add control is hidden on every row.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.utils.gone
import kotlinx.android.synthetic.main.item_add_medicine_layout.view.*

class SearchMedicineAdapter: CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_add_medicine_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            tv_med_name.text = item.DRUG_NAME
            // The price is shown per unit, so PRICE 12.5 with unit box reads 12.5/box on the
            // second line.
            tv_content.text = "[规格] ${item.DRUG_SPEC}\n[单价] ${item.PRICE}/${item.DRUG_UNIT}"
            tv_org.text = item.DRUG_ORG
            tv_add.gone()
        }
    }
}
