/*
 * Shows category names in a list and highlights at most one row. isSelectPosition holds the
 * highlighted adapter position, with -1 meaning none; selectPosition stores a new one and redraws
 * every row, and easyConvert paints the matching row grey and all others white.
 */
package com.yx.hospitalonline.ui.medicineequipment.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SfTypesListBean
import com.yx.hospitalonline.utils.ktColor

class CommodityClassificationAdapter :
    CommonRecyclerAdapter<SfTypesListBean>(R.layout.item_commodity_classification) {

    private var isSelectPosition = -1

    override fun easyConvert(holder: BaseViewHolder, item: SfTypesListBean) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item.typeName

        // The background is set in both branches because recycled views keep their old colour.
        if (isSelectPosition == holder.adapterPosition) {
            tvName.setBackgroundColor(context.ktColor(R.color.colorEEEEEE))
        } else {
            tvName.setBackgroundColor(context.ktColor(R.color.white))
        }
    }

    /**
     * With no argument the first row, position 0, is selected.
     */
    fun selectPosition(position: Int = 0) {
        isSelectPosition = position
        notifyDataSetChanged()
    }
}
