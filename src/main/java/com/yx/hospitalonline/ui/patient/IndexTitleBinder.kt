/*
 * Binds section header rows for a multi-type list by writing the bean's indexTitle into
 * tv_index_title. Its onClick body is empty, so this binder does nothing when a header is tapped.
 */
package com.yx.hospitalonline.ui.patient

import android.view.View

import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.IndexTitleBean

class IndexTitleBinder : QuickItemBinder<IndexTitleBean>() {
    override fun convert(holder: BaseViewHolder, data: IndexTitleBean) {
        holder.setText(R.id.tv_index_title,data.indexTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_index_title
    }

    override fun onClick(
        holder: BaseViewHolder,
        view: View,
        data: IndexTitleBean,
        position: Int
    ) {

    }
}
