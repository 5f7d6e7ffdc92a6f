/*
 * Fills one row for an HlGdOrder with its order id, status name, ordering nurse with the nurse
 * type in parentheses, and the order time, each written with a fixed label.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.HlGdOrder

class HLOrderDetailHCBAdapter : CommonRecyclerAdapter<HlGdOrder>(R.layout.item_hl_order_detail_hcb) {

    @SuppressLint("SetTextI18n")
    override fun easyConvert(holder: BaseViewHolder, item: HlGdOrder) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_gd_orderId).text = "订单号：${item.gdOrderId}"
            findViewById<TextView>(R.id.tv_status).text = item.bisStatusName
            findViewById<TextView>(R.id.tv_info).text = "开单护士：${item.staffName} (${item.nurseTypeName}) "
            findViewById<TextView>(R.id.tv_time).text = "接单时间：${item.gdOrderTime}"
        }
    }

}
