/*
 * Binds OrderDetailInfoResult.OrderDetailBean transactions into item_my_bill_detail_layout. A
 * fixed set of order-type codes is turned into Chinese labels, and the locking flag becomes a
 * posted or not-posted status with its color. The transaction type decides the sign shown on the
 * order and income amounts.
 */
package com.yx.hospitalonline.ui.person.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.OrderDetailInfoResult

class MyBillDetailAdapter : CommonRecyclerAdapter<OrderDetailInfoResult.OrderDetailBean>(R.layout.item_my_bill_detail_layout) {


    override fun easyConvert(holder: BaseViewHolder, item: OrderDetailInfoResult.OrderDetailBean) {


        // Codes are compared exactly. FWB is service package, PRES medicine, FZ follow-up visit,
        // HLFW_BASE nursing base fee, HLFW nursing service, MTXF special-outpatient renewal,
        // DZ_KFGL_ZX rehabilitation consultation, SFJH follow-up plan, TW health consultation and
        // WL logistics.
        when (item.getOrderType()) {
            "FWB" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "服务包"
            }

            "PRES" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "药品"
            }

            "FZ" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "复诊"
            }

            "HLFW_BASE" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "护理服务基础费"
            }

            "HLFW" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "护理服务"
            }

            "MTXF" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "门特续方"
            }

            "DZ_KFGL_ZX" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "康复项目咨询"
            }

            "SFJH" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "随访计划"
            }

            "TW" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "健康咨询"
            }

            "WL" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_type).text = "物流"
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_time).text = item.getTransDate()

        // Only the exact string "0" counts as not yet posted and is shown in orange. Any other
        // value, null included, is shown green as posted.
        if (item.getLocking() == "0") {
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = "未入账"
            holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.colorOrange_fbbc3a
                )
            )

        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已入账"
            holder.itemView.findViewById<TextView>(R.id.tv_status).setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.colorGreen
                )
            )
        }

        // A null or empty income blanks tv_p2 whatever the transaction type is.
        if (item.getIncomeMoney().isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_p2).text = ""
        } else if (item.getTransType() == "1") {
            holder.itemView.findViewById<TextView>(R.id.tv_p2).text = "¥${item.getIncomeMoney()}"
        } else if (item.getTransType() == "2") {
            holder.itemView.findViewById<TextView>(R.id.tv_p2).text = "¥-${item.getIncomeMoney()}"
        }

        // The order amount follows the same sign rule as the income, but it is not checked for
        // emptiness first.
        if (item.getTransType() == "1") {
            holder.itemView.findViewById<TextView>(R.id.tv_p1).text = "¥${item.getOrderMoney()}"
        } else if (item.getTransType() == "2") {
            holder.itemView.findViewById<TextView>(R.id.tv_p1).text = "¥-${item.getOrderMoney()}"
        }

    }

}
