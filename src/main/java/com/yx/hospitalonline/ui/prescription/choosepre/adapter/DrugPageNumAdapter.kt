/*
 * Shows one label per prescription page, numbered from one, and highlights the label whose
 * position matches the stored selection. Calling setSelectItem changes the selection and redraws
 * every row.
 */
package com.yx.hospitalonline.ui.prescription.choosepre.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PreTabListBean

/**
 * @Description: 底部处方选择
 */
class DrugPageNumAdapter : CommonRecyclerAdapter<PreTabListBean>(R.layout.item_drug_page_num) {
    /**
     * The selection starts at 0, so the first label is highlighted before any call.
     */
    private var _position =0
    override fun easyConvert(holder: BaseViewHolder, item: PreTabListBean) {
        val tvCode = holder.getView<TextView>(R.id.tv_page_num)
        // Position 2 gives the label 处方3.
        holder.setText(R.id.tv_page_num,"处方"+(holder.adapterPosition+1))
        tvCode.isSelected = _position == holder.layoutPosition
    }

    fun setSelectItem(position: Int) {
        _position = position
        notifyDataSetChanged()
    }
}
