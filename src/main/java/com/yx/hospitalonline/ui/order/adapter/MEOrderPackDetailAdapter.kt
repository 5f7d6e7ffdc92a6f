/*
 * Fills the same item_me_order_detail row layout as the order-detail adapter, but from a
 * GdItemBean. It loads the image, sets the name and the device-class label, then shows the price,
 * spec and quantity behind fixed prefixes.
 */
package com.yx.hospitalonline.ui.order.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.GdItemBean
import com.yx.hospitalonline.utils.load
import kotlinx.android.synthetic.main.item_me_order_detail.view.*

class MEOrderPackDetailAdapter : CommonRecyclerAdapter<GdItemBean>(R.layout.item_me_order_detail) {
    override fun easyConvert(holder: BaseViewHolder, item: GdItemBean) {
        holder.itemView.run {
            iv_pic.load(item.imgUrl)
            tv_name.text = item.name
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
                    // An unlisted type still gets the generic device label without a class. Every
                    // branch writes the label, so a recycled row never keeps old text.
                    tv_equipment_type.text = "商品类型：医疗器械"
                }
            }
            tv_price.text = "¥" + item.price
            tv_spec.text = "规格：" + item.spec
            // Quantity is concatenated after X, so 3 shows as X3.
            tv_count.text = "X" + item.quantity

        }
    }
}
