/*
 * Binds McDzResult.McDzBean rows of a group-order list. The name line joins user name, sex text
 * and age with four-space gaps. The illness line shows the item name with the product name in
 * full-width parentheses. The status label gets its text and text colour from STATUS through the
 * private setStatus extension.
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
import kotlinx.android.synthetic.main.item_my_group_order_layout.view.*

class MyGroupOrderAdapter : CommonRecyclerAdapter<McDzResult.McDzBean>(R.layout.item_my_group_order_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: McDzResult.McDzBean) {
        holder.itemView.run {
            // For example, age 30 ends the line with 30岁.
            tv_name.text = item.USER_NAME + "    " + CommonUtils.sex2Str(item.USER_SEX) + "    " + item.USER_AGE + "岁"
            tv_order_time.text = item.CREATE_TIME
            tv_order_status.text = CommonUtils.sex2Str(item.USER_SEX)
            tv_ill_info.text = item.KF_ITEMS_NAME + "（${item.KF_PRODUCT_NAME}）"
            // Each listed status calls setStatus, which also makes the label visible, while an
            // unlisted STATUS hides the label.
            when (item.STATUS) {
                "C" -> {
                    this.tv_order_status.setStatus("服务中",R.color.colorGreen)
                }
                "D" -> {
                    this.tv_order_status.setStatus("待接收",R.color.colorFBBA32)
                }
                "E" -> {
                    this.tv_order_status.setStatus("已取消", R.color.colorGreen)
                }
                "J" -> {
                    this.tv_order_status.setStatus("已关闭", R.color.colorGreen)
                }
                "R" -> {
                    // For "R" the wording depends on TRANS_STATUS: "T" shows closed and "S" shows
                    // completed, both in the 999999 colour.
                    if (item.TRANS_STATUS == "T") {
                        this.tv_order_status.setStatus("已关闭", R.color.color999999)
                    } else if (item.TRANS_STATUS == "S") {
                        this.tv_order_status.setStatus("已完成", R.color.color999999)
                    }
                }
                "T" -> {
                    this.tv_order_status.setStatus("已关闭", R.color.colorGreen)
                }
                "U" -> {
                    this.tv_order_status.setStatus("已审方", R.color.colorGreen)
                }

                else -> tv_order_status.visibility = View.GONE
            }
        }
    }

    // bg is a colour resource id. It is resolved against the adapter's context and applied as the
    // text colour, not as a background. Setting VISIBLE undoes the GONE from the else branch when
    // a recycled row is bound to a listed status.
    private fun TextView.setStatus(status: String, bg: Int) {
        this.setTextColor(ContextCompat.getColor(this@MyGroupOrderAdapter.context, bg))
        this.text = status
        this.visibility = View.VISIBLE
    }
}
