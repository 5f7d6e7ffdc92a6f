/*
 * Binds each ProductsConditionBean to a service row showing the product name and whether it is
 * enabled, and registers the row's onClick view for child clicks.
 */
package com.yx.hospitalonline.ui.person.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ProductsConditionBean
import kotlinx.android.synthetic.main.item_service_manage_layout.view.*

class ServiceManageAdapter : CommonRecyclerAdapter<ProductsConditionBean>(R.layout.item_service_manage_layout) {

    init {
        // Registers the view so that taps on it reach the adapter's child click listener rather
        // than the row click.
        addChildClickViewIds(R.id.onClick)
    }

    override fun easyConvert(holder: BaseViewHolder, item: ProductsConditionBean) {
        holder.itemView.run {
            tv_name.text = item.PRODUCT_NAME
            // Only STATUS "C" counts as enabled and is shown in green; any other value, null
            // included, shows the not-enabled text in color333333.
            if (item.STATUS == "C") {
                tv_status.text = "已开通"
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.colorGreen))
            } else {
                tv_status.text = "暂未开通"
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.color333333))
            }
        }
    }
}
