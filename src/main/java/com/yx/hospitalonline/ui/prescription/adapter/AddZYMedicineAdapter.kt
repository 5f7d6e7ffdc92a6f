/*
 * Lists drugs by name with a radio-style check icon, showing the checked icon for any drug whose
 * drugID is in the adapter's own selected list. That list is a private copy filled by
 * setDrugCacheList and changed by add, single remove and batch remove, each followed by a full
 * refresh.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean

class AddZYMedicineAdapter :
    CommonRecyclerAdapter<DrugListBean>(R.layout.item_add_zy_medicine) {
    private val mDrugList: MutableList<DrugListBean> = arrayListOf()

    override fun easyConvert(holder: BaseViewHolder, item: DrugListBean) {
        val itemView = holder.itemView

        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        tvName.text = item.drugNameStr


        // Writes the selection into the item bean itself; clearing it first drops a stale true
        // from an earlier bind.
        item.isSelected = false
        mDrugList.forEach {
            if (it.drugID == item.drugID) {
                item.isSelected = true
                // Only ends this lambda call; the loop goes on, which leaves the flag true all the
                // same.
                return@forEach
            }
        }
        if (item.isSelected) {
            holder.setImageResource(R.id.iv_cb, R.drawable.ic_radio_sel)
        } else {
            holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)
        }
    }

    //设置已经选定的药品集合
    fun setDrugCacheList(list: MutableList<DrugListBean>) {
        // Copies the entries, so later changes to the caller's list do not reach this adapter.
        mDrugList.clear()
        mDrugList.addAll(list)
        notifyDataSetChanged()
    }

    //添加缓存内的药品
    fun addDrugCacheList(drug: DrugListBean) {
        mDrugList.add(drug)
        notifyDataSetChanged()
    }

    //移除缓存里的药品(单个)
    fun removeDrugCache(drug: DrugListBean) {
        val iterator = mDrugList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.drugID == drug.drugID) {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }

    //移除缓存里的药品(批量)
    fun removeDrugAllPopCache(popDrugList: MutableList<DrugListBean>) {
        val iterator = mDrugList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            popDrugList.forEachIndexed { _, drugListBean ->
                if (next.drugID == drugListBean.drugID) {
                    iterator.remove()
                }
            }
        }
        notifyDataSetChanged()
    }

}
