/*
 * Binds the prescription-template footer row to item_pre_template_footer; convert sets nothing, so
 * the row shows only what the layout itself holds.
 */
package com.yx.hospitalonline.ui.prescription.binder

import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity

class PreTemplateFooterBinder : QuickItemBinder<PreTemplateFooterEntity>() {
    override fun getLayoutId() = R.layout.item_pre_template_footer
    override fun convert(holder: BaseViewHolder, data: PreTemplateFooterEntity) {

    }
}
