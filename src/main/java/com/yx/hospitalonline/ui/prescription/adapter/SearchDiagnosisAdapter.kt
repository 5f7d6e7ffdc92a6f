/*
 * Lists diagnosis search results by name and ICD code and colours both texts red for entries
 * already chosen. matchingData sets the icStaus flag, and easyConvert reads it on each bind.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.SolrListResult

class SearchDiagnosisAdapter : CommonRecyclerAdapter<SolrListResult.SolrBean>(R.layout.item_seach_diagnosis) {

    override fun easyConvert(holder: BaseViewHolder, item: SolrListResult.SolrBean) {

        holder.setText(R.id.tv_pop_title, item.illName)
        if (item.icStaus == "true") {
            setColor(holder, R.id.tv_pop_title, ContextCompat.getColor(context, R.color.colorRedDelete))
            setColor(holder, R.id.tv_pop_code, ContextCompat.getColor(context, R.color.colorRedDelete))
        } else {
            setColor(holder, R.id.tv_pop_title, ContextCompat.getColor(context, R.color.color333333))
            setColor(holder, R.id.tv_pop_code, ContextCompat.getColor(context, R.color.color333333))
        }
        holder.setText(R.id.tv_pop_code, item.icdCode)
        val lastBottomLine = holder.getView<View>(R.id.view_line)
        // The position is checked against the current data size, so with 5 items only position 4
        // loses its divider.
        if (holder.adapterPosition != data.size - 1) {
            lastBottomLine.visibility = View.VISIBLE
        } else {
            lastBottomLine.visibility = View.GONE
        }
    }

    private fun setColor(holder: BaseViewHolder, textView: Int, color: Int) {
        holder.setTextColor(textView, color)
    }

    /**
     * 数据匹配 选中的添加字体标示
     */
    fun matchingData(_data: List<SolrListResult.SolrBean>) {
        // Every flag is reset to "false" first, so entries removed from the chosen list lose their
        // red colour. Then each item whose icdCode matches one in _data becomes "true". With codes
        // A, B and C and _data holding only B, only B turns red.
        data.forEach {
            it.icStaus = "false"
            _data.forEach { i ->
                if ((i.icdCode) == (it.icdCode)) {
                    it.icStaus = "true"
                }
            }
        }
        notifyDataSetChanged()
    }
}
