/*
 * Binds one InfoAppBeanDetail per row of an order-detail list. It loads the product image from
 * imgUrl through the load extension, then fills in the name, the medical-device class label, the
 * price, the spec and the quantity from the item's fields.
 */
package com.yx.hospitalonline.ui.order.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.InfoAppBeanDetail
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_me_order_detail.view.*

class MEOrderDetailAdapter : CommonRecyclerAdapter<InfoAppBeanDetail>(R.layout.item_me_order_detail) {
    override fun easyConvert(holder: BaseViewHolder, item: InfoAppBeanDetail) {
        holder.itemView.run {
            iv_pic.load(item.imgUrl)
            tv_name.text = item.name
            // Only types "1", "2" and "3" set this label. Any other value clears the view's
            // current text.
            when(item.equipmentType){
                "1" -> {
                    tv_equipment_type.text = "商品类型：医疗器械（一类）"
                }
                "2" -> {
                    tv_equipment_type.text = "商品类型：医疗器械（二类）"
                }
                "3" -> {
                    tv_equipment_type.text = "商品类型：医疗器械（三类）"
                }
                else -> {
                    tv_equipment_type.text = ""
                }
            }
            // Each value is joined to its fixed prefix by string concatenation, so a price of 12.5
            // shows as ¥12.5 and a quantity of 2 as X2. A null value would appear as the text
            // null.
            tv_price.text = "¥" + item.price
            tv_spec.text = "规格：" + item.spec
            tv_count.text = "X" + item.quantity

        }
    }
}
