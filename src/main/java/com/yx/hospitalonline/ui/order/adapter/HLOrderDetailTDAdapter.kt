/*
 * Fills one row of a return record from a BackOrderInfo: the returning nurse, the return time and,
 * when present, the reason.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BackOrderInfo

class HLOrderDetailTDAdapter : CommonRecyclerAdapter<BackOrderInfo>(R.layout.item_hl_order_detail_td_layout) {

    @SuppressLint("SetTextI18n")
    override fun easyConvert(holder: BaseViewHolder, item: BackOrderInfo) {
        holder.itemView.run {
            // The ids follow the acceptance layout's naming: here tv_receive_time holds the nurse
            // and tv_receive_nurse holds the time.
            findViewById<TextView>(R.id.tv_receive_time).text = "退单医护：${item.backNurseName}"
            findViewById<TextView>(R.id.tv_receive_nurse).text = "退单时间：${item.backTime}"
            // An empty string, rather than skipping the assignment, clears any reason a recycled
            // row still shows.
            findViewById<TextView>(R.id.tv_receive_assessment).text = if (item.reason.isNullOrEmpty().not()) "退单原因：${item.reason}" else ""
        }
    }

}
