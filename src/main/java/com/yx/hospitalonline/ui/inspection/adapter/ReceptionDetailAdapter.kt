/*
 * Renders one item of an order detail list. It chooses examination labels (检查) or lab-test labels
 * (检验) by passing the item's product code to StringConvertUtils.productHasJc.
 */
package com.yx.hospitalonline.ui.inspection.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.JyJcDetailResult
import com.yx.hospitalonline.utils.StringConvertUtils

class ReceptionDetailAdapter : CommonRecyclerAdapter<JyJcDetailResult.ItemList> {
    constructor() : super(R.layout.item_reception_detail_layout)

    /**
     * Every view is set on each bind, so a recycled row never keeps text from a previous item.
     */
    override fun easyConvert(holder: BaseViewHolder, item: JyJcDetailResult.ItemList) {
        val itemView = holder.itemView
        // Only the product and specimen labels differ between the branches. The department and
        // remark lines are written identically in both, so a change to either line must be made
        // twice.
        if (StringConvertUtils.productHasJc(item.productCode)) {
            itemView.findViewById<TextView>(R.id.tv_apply_product_name).text = "检查项目：${item.productName}"
            itemView.findViewById<TextView>(R.id.tv_specimen).text = "检查部位：${item.specimen}"
            itemView.findViewById<TextView>(R.id.tv_dep_name).text = "执行科室：${item.mdep}"
            itemView.findViewById<TextView>(R.id.tv_remark).text = "嘱托   ：${item.des}"
        } else {
            itemView.findViewById<TextView>(R.id.tv_apply_product_name).text = "检验项目：${item.productName}"
            itemView.findViewById<TextView>(R.id.tv_specimen).text = "检验标本：${item.specimen}"
            itemView.findViewById<TextView>(R.id.tv_dep_name).text = "执行科室：${item.mdep}"
            itemView.findViewById<TextView>(R.id.tv_remark).text = "嘱托   ：${item.des}"
        }
    }
}
