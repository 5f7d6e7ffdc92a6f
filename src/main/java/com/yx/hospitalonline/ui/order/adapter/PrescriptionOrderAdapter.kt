/*
 * Binds prescription records to list rows, filling a status badge, a prescription-type label,
 * patient name, sex, age, diagnosis text and creation time. The badge checks YBPRESFLAG first: a
 * value of "1" always shows 医保开方 regardless of PRES_STATUS, and otherwise PRES_STATUS picks the
 * label and background. Every path sets both text and background on tv_status, and it is never
 * hidden, so recycled rows are fully overwritten.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils

class PrescriptionOrderAdapter :
        CommonRecyclerAdapter<PresResult.PresBean>(R.layout.item_prescription_order_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: PresResult.PresBean) {
        when {
            item.YBPRESFLAG == "1" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fa6400_3_cor)
                holder.itemView.findViewById<TextView>(R.id.tv_status).text = "医保开方"
            }
            else -> {
                // Codes are grouped: "3", "4", "5" and "10" all show 已购买, and "11" and "12" both
                // show 已作废. Any unlisted code, null included, falls to 其他状态 with the amber
                // background.
                when (item.PRES_STATUS) {

                    "0" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "待签章"
                    }
                    "1" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已审方"
                    }
                    "2" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "待审方"
                    }
                    "3", "4", "5", "10" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_green_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已购买"
                    }
                    "8" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已过期"
                    }
                    "11", "12" -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "已作废"
                    }
                    else -> {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                        holder.itemView.findViewById<TextView>(R.id.tv_status).text = "其他状态"
                    }
                }
            }
        }
        // Only PRES_TYPE "2" is labelled 中药处方; every other value, null included, shows 西药处方.
        if(item.PRES_TYPE=="2"){
            holder.itemView.findViewById<TextView>(R.id.tv_oder_type).text="中药处方"
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_oder_type).text="西药处方"
        }

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.CUST_NAME

        // The converted sex string is shown only if it is exactly 男 or 女; any other result from
        // sex2Str is replaced by "-".
        when (CommonUtils.sex2Str(item.CUST_SEX)) {
            "男" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = "男"
            }
            "女" -> {
                holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = "女"
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = "-"
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tv_message_content).text =
                String.format(holder.itemView.resources.getString(R.string.string_age), item.CUST_AGE)
        // The diagnosis line is whatever DrugUtils.icdJsonConverToString produces from the raw
        // ICD_VAL field.
        holder.itemView.findViewById<TextView>(R.id.tv_ill_info).text = DrugUtils.icdJsonConverToString(item.ICD_VAL)
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = item.CREATE_TIME
    }
}
