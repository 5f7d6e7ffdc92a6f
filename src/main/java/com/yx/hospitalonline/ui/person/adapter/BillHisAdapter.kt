/*
 * Binds TxApplyBean rows into item_my_bill_layout. Each row gets its two amount labels, a
 * background chosen by its position in the list, a two-line year and month stamp, and the applied
 * and succeeded amounts.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.TxApplyListResult

class BillHisAdapter : CommonRecyclerAdapter<TxApplyListResult.TxApplyBean>(R.layout.item_my_bill_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: TxApplyListResult.TxApplyBean) {
        // Views are recycled, so the divider is shown again on every bind; only the last-row
        // branch hides it.
        holder.itemView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
        // MyBillAdapter uses the same layout and sets no labels, so this adapter writes both
        // labels on every bind.
        holder.itemView.findViewById<TextView>(R.id.tv_t1).text = "申请金额"
        holder.itemView.findViewById<TextView>(R.id.tv_t2).text = "成功金额"

        val itemPosition = holder.adapterPosition
        // In a one-item list, position 0 matches first, so that row gets the top drawable and
        // keeps its divider.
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

        // Every dash in APPLY_TIME becomes 年 plus a line break, and 月 is appended, so A-B shows as
        // A年 over B月. A null value throws.
        holder.itemView.findViewById<TextView>(R.id.tv_month).text =
            "${item.getAPPLY_TIME()!!.replace("-", "年\n")}月"
        holder.itemView.findViewById<TextView>(R.id.tv_p1).text = "¥${item.getAPPLY_AMOUNT()}"
        holder.itemView.findViewById<TextView>(R.id.tv_p2).text = "¥${item.getSUCCESS_AMOUNT()}"
    }

}
