/*
 * Binds TxApplyResult.BillInfo records into item_bill_his_layout. Each row shows the time, the
 * status, the amount rounded to two places and the bank name with the card number. The STATUS_NAME
 * text then sets the status color and decides whether the resubmit button or the failure remark
 * appears. The resubmit view is registered for child clicks, so its taps reach whatever
 * child-click listener the owner sets on this adapter.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.TxApplyResult
import com.yx.hospitalonline.utils.CommonUtils

class BillHisDetailAdapter : CommonRecyclerAdapter<TxApplyResult.BillInfo>(R.layout.item_bill_his_layout) {

    init {
        // This registers tv_resubmit with the base adapter's child-click mechanism. A tap on it is
        // then reported with the row position and is not treated as a plain item click.
        addChildClickViewIds(R.id.tv_resubmit)
    }

    override fun easyConvert(holder: BaseViewHolder, item: TxApplyResult.BillInfo) {
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = item.getAPPLY_TIME()
        holder.itemView.findViewById<TextView>(R.id.tv_status).text = item.getSTATUS_NAME()
        holder.itemView.findViewById<TextView>(R.id.tv_amount).text =
            "¥" + CommonUtils.roundByScale(item.getAPPLY_AMOUNT().toDouble(), 2)
        holder.itemView.findViewById<TextView>(R.id.tv_bank_card_num).text =
            "${item.getBANK_NAME()}（${item.getCARD_NO()}）"
        // Both optional views are hidden before the status switch, because a recycled row may
        // still show them from an earlier failed item. Each is shown again by exactly one status.
        holder.itemView.findViewById<TextView>(R.id.tv_resubmit).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.GONE

        // Statuses are matched as exact strings. Awaiting payment, awaiting review and bank
        // processing are yellow. Payment failed, review failed and resubmitted are red. Payment
        // succeeded is green.
        when (item.getSTATUS_NAME()) {
            "待付款" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorYellow))
            }

            "待审核" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorYellow))
            }

            "付款失败" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorRedDelete))
                // Only a failed payment offers the resubmit action.
                holder.itemView.findViewById<TextView>(R.id.tv_resubmit).visibility = View.VISIBLE
            }

            "付款成功" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorGreen))
            }

            "审核失败" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorRedDelete))
                // Only a failed review shows a remark, built from FAIL_MSG after a fixed prefix.
                holder.itemView.findViewById<TextView>(R.id.tv_remark).text = "失败原因：${item.getFAIL_MSG()}"
                holder.itemView.findViewById<TextView>(R.id.tv_remark).visibility = View.VISIBLE
            }

            "重新提交" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorRedDelete))
            }

            "银行受理中" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorYellow))
            }
        }
    }

}
