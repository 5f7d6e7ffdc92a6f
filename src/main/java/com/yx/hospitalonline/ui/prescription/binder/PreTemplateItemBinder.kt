/*
 * Binds one drug row of a prescription template, showing the drug's name, a line with
 * specification and quantity, and a usage description built by DrugUtils from the same drug
 * object.
 */
package com.yx.hospitalonline.ui.prescription.binder

import android.widget.TextView
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateItemEntity
import com.yx.hospitalonline.utils.DrugUtils

class PreTemplateItemBinder : QuickItemBinder<PreTemplateItemEntity>() {
    override fun getLayoutId() = R.layout.item_pre_template_item
    override fun convert(holder: BaseViewHolder, data: PreTemplateItemEntity) {
        // Each bind looks its three TextViews up on itemView directly with findViewById.
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_med_name).text = data.drug.DRUG_NAME
        // Six spaces separate the spec from the quantity, and the quantity and unit are joined
        // with nothing between them. For example, spec "10mg", num 2 and unit "box" give "10mg
        // 2box".
        itemView.findViewById<TextView>(R.id.tv_specification).text = "${data.drug.DRUG_SPEC}      ${data.drug.DRUG_NUM}${data.drug.DRUG_UNIT}"
        itemView.findViewById<TextView>(R.id.tv_content).text = DrugUtils.getDrugUseDes(data.drug)
    }
}
