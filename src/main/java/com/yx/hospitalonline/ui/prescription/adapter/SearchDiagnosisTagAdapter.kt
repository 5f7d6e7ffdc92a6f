/*
 * Shows chosen diagnoses as tags by illness name. Each tag has a delete icon that shows only while
 * isEditItem is true.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SolrListResult
import kotlinx.android.synthetic.main.item_common_language_layout.view.*

class SearchDiagnosisTagAdapter: CommonRecyclerAdapter<SolrListResult.SolrBean>(R.layout.item_common_language_layout) {

    var isEditItem = true

    override fun easyConvert(holder: BaseViewHolder, item: SolrListResult.SolrBean) {
        holder.itemView.run {
            tv_language.text = item.illName
            if(isEditItem) {
                iv_delete.visibility = View.VISIBLE
            } else {
                iv_delete.visibility = View.GONE
            }
        }
    }

    // Assigning isEditItem directly does not refresh rows that are already bound. This setter
    // rebinds the whole list so every icon follows the new mode.
    fun setItemEdit(isEdit: Boolean) {
        this.isEditItem = isEdit
        notifyDataSetChanged()
    }
}
