/*
 * Shows each of a team's products as name, price, service length and stock, using the bean's
 * string fields as they are.
 */
package com.yx.hospitalonline.ui.message.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.KfProductlist
import kotlinx.android.synthetic.main.item_my_group_detail_item.view.*

class MyGroupDetailItemAdapter : CommonRecyclerAdapter<KfProductlist>(R.layout.item_my_group_detail_item) {
    override fun easyConvert(holder: BaseViewHolder, item: KfProductlist) {
        holder.itemView.apply {
            tv_name.text = item.PRODUCT_NAME
            tv_price.text = item.PRICE
            // SERVICE_LEN is joined with the month unit "个月", so a value of "3" displays as "3个月".
            tv_len.text = item.SERVICE_LEN+"个月"
            tv_stock.text = item.STOCK
        }
    }
}
