/*
 * Binds one order record per list row, branching on isServiceOrder. Service-package orders show
 * the package name and a TJ_STATUS badge, while other orders show the patient's sex, age,
 * consultation type and a STATUS badge. Each bind rewrites the text views it uses and either shows
 * tv_status through setStatus or hides it, so a recycled row never keeps the previous item's
 * badge.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.utils.CommonUtils

class MyOrderAdapter : CommonRecyclerAdapter<McDzResult.McDzBean>(R.layout.item_my_order_layout) {


    override fun easyConvert(holder: BaseViewHolder, item: McDzResult.McDzBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.USER_NAME
        holder.itemView.findViewById<TextView>(R.id.tv_order_time).text = item.CREATE_TIME

        // Service rows put the package name into tv_order_time, replacing the creation time
        // written above. They also blank the sex and age views, so a row recycled from a
        // consultation order does not show stale values.
        if(item.isServiceOrder){
            holder.itemView.findViewById<TextView>(R.id.tv_ill_info).text = "服务包"
            holder.itemView.findViewById<TextView>(R.id.tv_order_time).text ="服务包名称:"+ item.ORDER_NAME
            holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = ""
            holder.itemView.findViewById<TextView>(R.id.tv_message_content).text =""
            // Only "4", "5" and "10" get a badge; any other TJ_STATUS, null included, falls to
            // else and hides tv_status.
            when(item.TJ_STATUS){
                "4"->{
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "进行中", R.drawable.shape_green_3_cor)
                }
                "5" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_fbbc3a_3_cor)
                }
                "10" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已完成", R.drawable.shape_cdcdcd_3_cor)
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                }
            }
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = CommonUtils.sex2Str(item.USER_SEX)
            holder.itemView.findViewById<TextView>(R.id.tv_message_content).text =
                String.format(holder.itemView.resources.getString(R.string.string_age), item.USER_AGE)
            holder.itemView.findViewById<TextView>(R.id.tv_ill_info).text = CommonUtils.DZ_TYPE2Str(item.DZ_TYPE)
            // Several codes share one label: "J", "T", and "R" with TRANS_STATUS "T" all show 已关闭.
            // Only "D" uses the amber background.
            when (item.STATUS) {
                "E" -> {//取消
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已取消", R.drawable.shape_green_3_cor)
                }
                "J" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
                }
                "D" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "待接诊", R.drawable.shape_fbbc3a_3_cor)
                }
                "C" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已接诊", R.drawable.shape_green_3_cor)
                }
                "T" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
                }
                "U" -> {
                    setStatus(holder.itemView.findViewById(R.id.tv_status), "已审方", R.drawable.shape_green_3_cor)
                }
                "R" -> {
                    // For "R" the badge depends on a second field: TRANS_STATUS "T" shows 已关闭, "S"
                    // shows 已完成, and any other value hides the badge.
                    if (item.TRANS_STATUS.equals("T")) {
                        setStatus(holder.itemView.findViewById(R.id.tv_status), "已关闭", R.drawable.shape_green_3_cor)
                    } else if (item.TRANS_STATUS.equals("S")) {
                        setStatus(holder.itemView.findViewById(R.id.tv_status), "已完成", R.drawable.shape_green_3_cor)
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                    }
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets background, text and visibility together. Setting VISIBLE here undoes a GONE left on a
     * recycled row by an earlier bind whose status matched no branch.
     */
    private fun setStatus(tv: TextView, status: String, bg: Int) {
        tv.background = ContextCompat.getDrawable(context, bg)
        tv.text = status
        tv.visibility = View.VISIBLE
    }
}
