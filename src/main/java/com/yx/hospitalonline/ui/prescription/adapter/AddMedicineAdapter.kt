/*
 * Lists drugs that can be added to a prescription, with name, spec, unit price and maker, and
 * marks any drug already in the selected list as added with its button disabled. That list is
 * matched by DRUG_ID and changed through set, add, single remove and batch remove, each followed
 * by a full refresh.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.DrugListResult.DrugListBean
import com.yx.hospitalonline.utils.StringUtils

class AddMedicineAdapter :
    CommonRecyclerAdapter<DrugListBean>(R.layout.item_add_medicine_layout) {

    //已经选择的药品集合
    private var mDrugList: MutableList<DrugListBean> = mutableListOf()

    /**
     * Only the value "1" keeps the tv_amount view; the setter does not refresh, so set it before
     * rows bind.
     */
    private var isKcVal: String? = ""

    override fun easyConvert(holder: BaseViewHolder, item: DrugListBean) {
        val itemView = holder.itemView

        val tvName: TextView = itemView.findViewById(R.id.tv_med_name)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvFactory: TextView = itemView.findViewById(R.id.tv_org)
        val tvAdd: TextView = itemView.findViewById(R.id.tv_add)
        tvName.text = item.DRUG_NAME
        // For spec 10ml, price 5.2 and unit 支 this reads "[规格] 10ml" on one line and "[单价] 5.2/支"
        // on the next.
        tvContent.text = "[规格] ${item.DRUG_SPEC}\n" + "[单价] ${item.PRICE}" + "/${(item.DRUG_UNIT)}"
        tvFactory.text = item.DRUG_ORG

        // Reset on every bind because views are reused, so a row that showed 已添加 for another drug
        // is enabled again.
        tvAdd.text = "添加"
        tvAdd.isEnabled = true


        if (StringUtils.isEmpty(isKcVal) || !isKcVal.equals("1")){
            itemView.findViewById<TextView>(R.id.tv_amount).visibility = View.GONE
        }

        mDrugList.forEach {
            if (it.DRUG_ID == item.DRUG_ID) {
                tvAdd.text = "已添加"
                tvAdd.isEnabled = false
                // This return leaves easyConvert itself, not just the loop, so any code added
                // after the loop is skipped for selected drugs.
                return
            }
        }
    }

    //设置已经选定的药品集合
    fun setDrugCacheList(mList: MutableList<DrugListBean>) {
        // Keeps the caller's list object itself, so later adds and removes here also change that
        // list.
        mDrugList = mList
        notifyDataSetChanged()
    }

    fun setIsKcValValue(_isKcVal: String? = ""){
        this.isKcVal = _isKcVal
    }

    //添加缓存内的药品
    fun addDrugCacheList(mDrug: DrugListBean) {
        mDrugList.add(mDrug)
        notifyDataSetChanged()
    }

    //移除缓存里的药品(单个)
    fun removeDrugCache(mDrug: DrugListBean) {
        val iterator = mDrugList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.DRUG_ID == mDrug.DRUG_ID) {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }

    //移除缓存里的药品(批量)
    fun removeDrugAllPopCache(mPopDrugList: MutableList<DrugListBean>) {
        val iterator = mDrugList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            var removed = false
            mPopDrugList.forEachIndexed { index, drugListBean ->
                if (!removed && next.DRUG_ID == drugListBean.DRUG_ID) {
                    // The flag stops a second remove on the same element when the batch holds one
                    // ID twice, which the iterator would reject with IllegalStateException.
                    iterator.remove()
                    removed = true
                }
            }
        }
        notifyDataSetChanged()
    }

}
