/*
 * Binds each consumable item to the item_me_store row, setting its name, an image loaded from its
 * imgUrl through the load helper, and its price.
 */
package com.yx.hospitalonline.ui.medicineequipment.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_me_store.view.*

class MEStoreAdapter : CommonRecyclerAdapter<FindConsumablesByPagesResult.ConsumablesBean>(R.layout.item_me_store) {
    override fun easyConvert(holder: BaseViewHolder, item: FindConsumablesByPagesResult.ConsumablesBean) {
        var itemView = holder.itemView
        itemView.tv_name.text = item.name
        itemView.iv_pic.load(item.imgUrl)
        // String concatenation puts the yuan sign before the price, so a price of 12.5 shows as
        // "¥12.5".
        itemView.tv_price.text = "¥"+item.price
    }
}
