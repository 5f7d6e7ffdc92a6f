/*
 * Binds monthly OrderInfoResult.Row summaries into item_my_bill_layout. It uses the same
 * position-based backgrounds and divider handling as BillHisAdapter, shows the month number taken
 * from getDateMonth, and puts the order money and income money in the two amount fields.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.OrderInfoResult

class MyBillAdapter : CommonRecyclerAdapter<OrderInfoResult.Row>(R.layout.item_my_bill_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: OrderInfoResult.Row) {
        // The divider is reset on every bind because rows are recycled, and the last row hides it
        // again below.
        holder.itemView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
        val itemPosition = holder.adapterPosition
        // The first row takes the top drawable and the last row the bottom one. In a one-item
        // list, only the first branch runs.
        if (itemPosition == 0) {
            holder.itemView.findViewById<LinearLayout>(R.id.root).background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_white_2_top)
        } else if (itemPosition == data.size - 1) {
            holder.itemView.findViewById<View>(R.id.v_line).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.root).background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.shape_white_2_bottom)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.root)
                .setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        }

        // A null getDateMonth throws here.
        if (item.getDateMonth()!!.contains("-")) {
            holder.itemView.findViewById<TextView>(R.id.tv_month).text =
                "${item.getDateMonth()!!.split("-")[1].toInt()}月"
        } else {
            // A value without a dash gets a placeholder month.
            holder.itemView.findViewById<TextView>(R.id.tv_month).text = "--月"
        }

        holder.itemView.findViewById<TextView>(R.id.tv_p1).text = "¥${item.getOrderMoney()}"
        holder.itemView.findViewById<TextView>(R.id.tv_p2).text = "¥${item.getIncomeMoney()}"
    }

}
