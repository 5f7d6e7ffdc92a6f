/*
 * Renders numbered prescription tabs and keeps the selected one in mSelectIndex. Each bind
 * compares the row's adapter position with that index to choose the green or the plain background.
 * setIndexSelect rebinds the whole list, so the old tab and the new tab both update.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PreTabListBean
import com.yx.hospitalonline.utils.ktDrawable
import kotlinx.android.synthetic.main.item_tab_layout.view.*

class PrescriptionTabAdapter : CommonRecyclerAdapter<PreTabListBean>(R.layout.item_tab_layout) {

    private var mSelectIndex = 0

    override fun easyConvert(holder: BaseViewHolder, item: PreTabListBean) {
        holder.itemView.run {
            val indexPosition = holder.adapterPosition

            // Titles are numbered from the position, not from the item: the first row, at position
            // 0, is formatted with 1.
            tv_prescription_title.text = String.format(resources.getString(R.string.string_prescription), indexPosition + 1)
            tv_prescription_title.isSelected = mSelectIndex == indexPosition
            if (mSelectIndex == indexPosition) {
                tv_prescription_title.background = ktDrawable(context, R.drawable.ic_prescription_btn_green_bg)
            } else {
                tv_prescription_title.background = ktDrawable(context, R.drawable.ic_prescription_btn_bg)
            }
            // The delete icon shows only for tabs whose preStatus is "0" or missing.
            if(item.preStatus == "0" || item.preStatus.isNullOrEmpty()) {
                iv_del_pres.visibility = View.VISIBLE
            } else {
                iv_del_pres.visibility = View.GONE
            }
        }
    }

    fun setIndexSelect(index: Int) {
        mSelectIndex = index
        notifyDataSetChanged()
    }
}
