/*
 * Binds consultation order records to the same row layout as MyOrderAdapter but has no
 * service-package branch, so every row shows the patient's sex, age and consultation type. STATUS
 * is mapped to a coloured badge. Every bind either shows tv_status through setStatus or hides it,
 * so recycled rows keep no stale badge.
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

class MyOrderForPlatformAdapter : CommonRecyclerAdapter<McDzResult.McDzBean>(R.layout.item_my_order_layout) {


    override fun easyConvert(holder: BaseViewHolder, item: McDzResult.McDzBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.USER_NAME
        holder.itemView.findViewById<TextView>(R.id.tv_order_time).text = item.CREATE_TIME
        holder.itemView.findViewById<TextView>(R.id.tv_order_status).text = CommonUtils.sex2Str(item.USER_SEX)
        holder.itemView.findViewById<TextView>(R.id.tv_message_content).text =
            String.format(holder.itemView.resources.getString(R.string.string_age), item.USER_AGE)
        holder.itemView.findViewById<TextView>(R.id.tv_ill_info).text = CommonUtils.DZ_TYPE2Str(item.DZ_TYPE)
        // Unmatched codes, null included, hide the badge. "D" (待接诊) is the only code given the
        // amber background; every other code that is shown uses green.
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
                // With STATUS "R", TRANS_STATUS "T" yields 已关闭 and "S" yields 已完成. Any other value
                // hides the badge rather than leaving a label from a previous bind.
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

    /**
     * Resets visibility to VISIBLE on each call, because the else branches above may have set GONE
     * on this same recycled view.
     */
    private fun setStatus(tv: TextView, status: String, bg: Int) {
        tv.background = ContextCompat.getDrawable(context, bg)
        tv.text = status
        tv.visibility = View.VISIBLE
    }
}
