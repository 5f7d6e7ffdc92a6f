/*
 * Binds one store consumable per row: its name, its image loaded with corner radius 25, and its
 * price.
 */
package com.yx.hospitalonline.ui.medicineequipment.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.utils.load

class MENStoreAdapter :
    CommonRecyclerAdapter<FindConsumablesByPagesResult.ConsumablesBean>(R.layout.item_me_store_n) {


    override fun easyConvert(
        holder: BaseViewHolder,
        item: FindConsumablesByPagesResult.ConsumablesBean
    ) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = item.name
        view.findViewById<ImageView>(R.id.iv_pic).load(item.imgUrl, radius = 25)
        // The price is shown with a "¥" prefix, so 12.5 displays as "¥12.5", and a null price
        // would display as "¥null".
        view.findViewById<TextView>(R.id.tv_price).text = "¥" + item.price

    }

}
