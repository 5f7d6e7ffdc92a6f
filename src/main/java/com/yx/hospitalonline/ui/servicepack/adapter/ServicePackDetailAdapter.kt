/*
 * Lists each item of a package detail with its name and its usage count.
 */
package com.yx.hospitalonline.ui.servicepack.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.JyJcDetailResult

class ServicePackDetailAdapter :
        CommonRecyclerAdapter<JyJcDetailResult.ItemList>(R.layout.item_service_detail_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: JyJcDetailResult.ItemList) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = item.productName
        // Total and remaining uses come straight from initNum and serNum, e.g. 10 and 4 give
        // "共10次，剩余4次".
        view.findViewById<TextView>(R.id.tv_use_time).text = "共${item.initNum}次，剩余${item.serNum}次"
    }

}
