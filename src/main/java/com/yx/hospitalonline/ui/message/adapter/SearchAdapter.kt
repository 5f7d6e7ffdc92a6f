/*
 * Binds one search result row: loads the item's icon into the circular header, shows its title,
 * and shows the message count with a fixed suffix, or clears the description when the count string
 * is empty.
 */
package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.SearchResultBean
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.setTextforegroundColor
import com.yx.hospitalonline.view.CircleImageView
import kotlinx.android.synthetic.main.item_search_item_layout.view.*

class SearchAdapter : CommonRecyclerAdapter<SearchResultBean>(R.layout.item_search_item_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: SearchResultBean) {
        with(holder.itemView) {
            val civ = findViewById<CircleImageView>(R.id.civ_header)
            civ.load(item.iconUrl)
            tv_search_name.text = item.title
            // The description is cleared on empty input so a recycled row does not keep count text
            // from an earlier item.
            if (!StringUtils.isEmpty(item.messageCount)) {
                tv_search_des.setTextforegroundColor(item.messageCount, "条相关记录")
            } else tv_search_des.text = ""
        }
    }
}
