/*
 * Binds the prescription-template header row, showing how many drugs the template holds and the
 * diagnosis it was written for.
 */
package com.yx.hospitalonline.ui.prescription.binder

import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateHeaderEntity

class PreTemplateHeaderBinder : QuickItemBinder<PreTemplateHeaderEntity>() {
    override fun getLayoutId() = R.layout.item_pre_template_header
    override fun convert(holder: BaseViewHolder, data: PreTemplateHeaderEntity) {
        // The count is placed into the text unchanged, so a DRUG_COUNT of 3 displays as 共3种药.
        holder.setText(R.id.tv_drug_count, "共${data.DRUG_COUNT}种药")
        holder.setText(R.id.tv_ica_name, data.DOC_DIAGNOSE)
    }
}
