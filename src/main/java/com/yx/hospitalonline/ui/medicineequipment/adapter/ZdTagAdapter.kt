/*
 * Shows the illness name of each search result in the single text view of the item_zd_tag row.
 */
package com.yx.hospitalonline.ui.medicineequipment.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SolrListResult
import kotlinx.android.synthetic.main.item_zd_tag.view.*

class ZdTagAdapter : CommonRecyclerAdapter<SolrListResult.SolrBean>(R.layout.item_zd_tag) {

    override fun easyConvert(holder: BaseViewHolder, item: SolrListResult.SolrBean) {
        // toString() turns whatever type illName holds into text; a nullable value that is null
        // becomes the text "null".
        holder.itemView.tv_language.text = item.illName.toString();
    }

}
