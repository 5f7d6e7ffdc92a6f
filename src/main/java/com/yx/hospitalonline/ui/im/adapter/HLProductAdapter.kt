/*
 * Binds a product row with its name, category, description and image, plus a price that is the sum
 * of two price fields.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ProductResult
import com.yx.hospitalonline.utils.load

import java.math.BigDecimal

class HLProductAdapter : CommonRecyclerAdapter<ProductResult.ProductBean>(R.layout.item_hl_product_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: ProductResult.ProductBean) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.productName
            findViewById<TextView>(R.id.tv_type).text = "分类：${item.productTypeName}"
            findViewById<TextView>(R.id.tv_desc).text = "简介：${item.attention}"
            // Both prices are turned into BigDecimal and added; the sum keeps the larger of the
            // two decimal scales. If either field is null, the !! throws during bind.
            findViewById<TextView>(R.id.tv_price).text = "¥${BigDecimal(item.prePrice!!).add(BigDecimal(item.basicPrice!!))}"
            findViewById<ImageView>(R.id.iv_product).load(item.titleImg)
        }
    }

}
