/*
 * Shows each team item as a single title line taken from NAME, reusing the report item layout with
 * its time field hidden. Taps on the title are delivered to the screen's child-click listener.
 */
package com.yx.hospitalonline.ui.followup.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.KfItemsByTeamIdBean
import kotlinx.android.synthetic.main.item_inspect_report.view.*

class MyGroupDetailRightAdapter : CommonRecyclerAdapter<KfItemsByTeamIdBean>(R.layout.item_inspect_report){
    init {
        addChildClickViewIds(R.id.tv_title)
    }
    override fun easyConvert(holder: BaseViewHolder, item: KfItemsByTeamIdBean) {
        holder.itemView.apply {
            tv_time.visibility=View.GONE
            tv_title.text=item.NAME
        }
    }

}
