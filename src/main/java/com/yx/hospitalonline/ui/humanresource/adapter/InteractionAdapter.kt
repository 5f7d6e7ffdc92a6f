/*
 * Binds each DidiListBean row to its subject, a status icon and one time line, picking the icon
 * drawable and which end time to show from the STATUS string. Rows are reused by the list, so
 * every branch sets both the icon's visibility and the time text again.
 */
package com.yx.hospitalonline.ui.humanresource.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DidiListBean
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.visible
import kotlinx.android.synthetic.main.item_interaction.view.*

class InteractionAdapter : CommonRecyclerAdapter<DidiListBean>(R.layout.item_interaction) {

    // Only statuses "2" to "5" get an icon and a time label. Any other status hides the icon
    // and clears the time label.
    override fun easyConvert(holder: BaseViewHolder, item: DidiListBean) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_name).text = item.SUBJECT
            val iv = findViewById<ImageView>(R.id.iv_status)
            // The icon is made visible first because a recycled row may have been hidden by the
            // else branch. Without this reset, an item with a known status could lose its icon.
            iv.visible()
            when (item.STATUS) {
                "2" -> {
                    iv.background =
                        context.ktDrawable(R.drawable.ic_zmz)
                    // Statuses "2" and "3" show RECRUIT_TIME_END, while "4" and "5" show
                    // ACT_TIME_END under a different label.
                    tv_end_time.text =
                        "报名截止时间：${item.RECRUIT_TIME_END}"
                }
                "3" -> {
                    iv.background =
                        context.ktDrawable(R.drawable.ic_zmjs)
                    tv_end_time.text =
                        "报名截止时间：${item.RECRUIT_TIME_END}"
                }
                "4" -> {
                    iv.background =
                        context.ktDrawable(R.drawable.ic_yjx)
                    tv_end_time.text =
                        "活动结束时间：${item.ACT_TIME_END}"
                }
                "5" -> {
                    iv.background =
                        context.ktDrawable(R.drawable.ic_jxz_2)
                    tv_end_time.text =
                        "活动结束时间：${item.ACT_TIME_END}"
                }
                else -> {
                    iv.gone()
                    // The text is cleared so that a recycled row does not keep the previous item's
                    // time.
                    tv_end_time.text = ""
                }
            }
        }

    }
}
