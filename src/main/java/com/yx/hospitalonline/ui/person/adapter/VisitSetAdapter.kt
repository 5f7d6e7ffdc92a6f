/*
 * Shows one row per weekday of a visit schedule: the weekday label plus three period markers, each
 * shown only when its period field holds its code and the day's value is "C".
 */
package com.yx.hospitalonline.ui.person.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.VisitPeriodResult
import kotlinx.android.synthetic.main.item_visit_set_layout.view.*

class VisitSetAdapter : CommonRecyclerAdapter<VisitPeriodResult.DailyData>(R.layout.item_visit_set_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: VisitPeriodResult.DailyData) {
        holder.itemView.run {
            // weekly "0" is Sunday through "6" for Saturday; any other value leaves tv_week with
            // the text the recycled view already had.
            when (item.weekly) {
                "0" -> tv_week.text = "周日"
                "1" -> tv_week.text = "周一"
                "2" -> tv_week.text = "周二"
                "3" -> tv_week.text = "周三"
                "4" -> tv_week.text = "周四"
                "5" -> tv_week.text = "周五"
                "6" -> tv_week.text = "周六"
            }

            // Each field is checked against its own code (mor "0", noon "1", afn "2"); INVISIBLE
            // rather than GONE keeps the column space, so the markers stay aligned across rows.
            if (item.mor == "0" && item.value == "C") {
                tv_mor.visibility = View.VISIBLE
            } else {
                tv_mor.visibility = View.INVISIBLE
            }
            if (item.noon == "1" && item.value == "C") {
                tv_noon.visibility = View.VISIBLE
            } else {
                tv_noon.visibility = View.INVISIBLE
            }
            if (item.afn == "2" && item.value == "C") {
                tv_afn.visibility = View.VISIBLE
            } else {
                tv_afn.visibility = View.INVISIBLE
            }
        }
    }
}
