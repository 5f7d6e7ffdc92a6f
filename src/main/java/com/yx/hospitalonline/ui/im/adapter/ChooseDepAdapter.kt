/*
 * Renders department names in a style set by two flags: whether this list is the parent level and
 * which position is selected. Callers switch the mode with isParent and pick a row with
 * selectPosition, which redraws every row.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.utils.ktColor
import com.yx.hospitalonline.utils.ktDrawable

class ChooseDepAdapter : CommonRecyclerAdapter<DepResult.DepBean>(R.layout.item_choose_dep) {

    private var isParentDep = true
    /**
     * -1 means no row is selected, so every row takes the unselected style until selectPosition is
     * called.
     */
    private var isSelectPosition = -1

    override fun easyConvert(holder: BaseViewHolder, item: DepResult.DepBean) {
        val tvDep = holder.getView<TextView>(R.id.tv_dep)
        tvDep.text = item.DEP_NAME
        // Parent list: the selected row has black text and no background, the others grey text on
        // a light fill. Child list: the selected row is white on green, the others plain.
        if (isSelectPosition == holder.adapterPosition) {
            if (isParentDep) {
                tvDep.setBackgroundResource(0)
                tvDep.setTextColor(ktColor(context, R.color.colorTextBlack))
            } else {
                tvDep.background = ktDrawable(context, R.drawable.shape_green)
                tvDep.setTextColor(ktColor(context, R.color.colorWhite))
            }
        } else {
            if (isParentDep) {
                tvDep.setTextColor(ktColor(context, R.color.colorCDCDCD))
                tvDep.background = ktDrawable(context, R.drawable.shape_eeeeee_8)
            } else {
                tvDep.setTextColor(ktColor(context, R.color.ss_setting_item_value))
                tvDep.setBackgroundResource(0)
            }
        }
    }

    /**
     * Only stores the flag; rows pick it up on their next bind, such as the redraw that
     * selectPosition triggers.
     */
    fun isParent(isLeft: Boolean) {
        isParentDep = isLeft
    }

    fun selectPosition(position: Int = 0) {
        isSelectPosition = position
        notifyDataSetChanged()
    }

}
