/*
 * Binds a drug row in a selectable order detail list: a formatted name and spec line, usage text,
 * an optional note decoded from P_DESC, a formatted quantity, and a checkbox that mirrors the
 * item's isSelected flag. The row reads its state only from the item, so selection must be changed
 * on the bean and the row rebound to show it.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.DescBean
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.utils.DrugUtils
import kotlinx.android.synthetic.main.item_prescription_order_detail_for_sec_layout.view.*

class PrescriptionOrderDetailForSecAdapter: CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_prescription_order_detail_for_sec_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            tv_med_info.text = String.format(resources.getString(R.string.string_drug_info), item.DRUG_NAME, item.DRUG_SPEC)
            tv_org_info.text = "用法用量：${DrugUtils.getDrugUseDes(item)}"

            // P_DESC without the text desc never reaches Gson, and a parsed desc that is empty
            // also hides the note view.
            if (item.P_DESC.isNullOrEmpty() || !item.P_DESC!!.contains("desc")) {
                tv_use_info.visibility = View.GONE
            } else {
                val descBean = Gson().fromJson<DescBean>(item.P_DESC, object : TypeToken<DescBean>() {}.type)!!
                if (descBean.desc.isNullOrEmpty()) {
                    tv_use_info.visibility = View.GONE
                } else {
                    tv_use_info.visibility = View.VISIBLE
                    tv_use_info.text = "补充说明：${descBean.desc}"
                }
            }

            // The number and unit are joined into one format argument, so 3 and g fill the slot
            // with 3g.
            tv_count.text = String.format(resources.getString(R.string.string_drug_count), "${item.DRUG_NUM}${item.DRUG_UNIT}")

            cb_sec.isChecked = item.isSelected
        }
    }
}
