/*
 * Binds each added project row in the new application list. A row shows the chosen product's name
 * and specimen and the entrusted remark text, and taps on the name, remark, edit and remove views
 * go to the child click listener registered in init.
 */
package com.yx.hospitalonline.ui.inspection.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.AddProjectItemBean
import com.yx.hospitalonline.bean.result.ProductsByConditionResult

/**
 * 功能作用 新增申请adapter
 */
class AddReportApplyAdapter : CommonRecyclerAdapter<AddProjectItemBean> {
    constructor() : super(R.layout.item_add_report)


    init {
        // Taps on the project name, remark, edit and remove views are delivered to the child
        // click listener instead of the row click.
        addChildClickViewIds(R.id.tv_projet_name,R.id.tv_remark,R.id.butRemove,R.id.butEdit)
    }

    override fun easyConvert(holder: BaseViewHolder, item: AddProjectItemBean) {
        val itemView = holder.itemView
        val projectTitleBean = item.projectTitleBean
        // When no product is attached, the name and position views receive null, which a TextView
        // shows as empty text.
        val productsByConditionBean: ProductsByConditionResult.ProductsByConditionBean? = item.productsByConditionBean
        itemView.findViewById<TextView>(R.id.tv_projet_name).text = productsByConditionBean?.PRODUCT_NAME
        itemView.findViewById<TextView>(R.id.tv_position).text = productsByConditionBean?.specimen
        itemView.findViewById<TextView>(R.id.tv_remark).text = item.entrustText
    }
}
