/*
 * Binds one drug row of a prescription list: the name, quantity with unit, usage text from
 * DrugUtils, an optional note parsed from the JSON in P_DESC, and the edit and delete buttons. The
 * note and the buttons are set on both branches of every bind, so a recycled row never keeps an
 * earlier item's visibility.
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
import kotlinx.android.synthetic.main.item_prescription_layout.view.*

class PrescriptionAdapter : CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_prescription_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        holder.itemView.run {
            tv_med_name.text = item.DRUG_NAME
            // The quantity gets an X prefix and then the unit, so DRUG_NUM 2 with unit box shows
            // X2box.
            tv_drug_num.text = "X${item.DRUG_NUM}${item.DRUG_UNIT}"
            tv_content.text = "用法用量：${DrugUtils.getDrugUseDes(item)}"

            // The substring test skips Gson parsing when P_DESC cannot hold a desc key. Only text
            // that contains desc is parsed.
            if (item.P_DESC.isNullOrEmpty() || !item.P_DESC!!.contains("desc")) {
                tv_desc.visibility = View.GONE
            } else {
                val descBean = Gson().fromJson<DescBean>(item.P_DESC, object : TypeToken<DescBean>() {}.type)!!
                if (descBean.desc.isNullOrEmpty()) {
                    tv_desc.visibility = View.GONE
                } else {
                    tv_desc.visibility = View.VISIBLE
                    tv_desc.text = "补充说明：${descBean.desc}"
                }
            }
            // An item counts as editable when preStatus is "0" or missing. Any other status hides
            // both buttons.
            if(item.preStatus == "0" || item.preStatus.isNullOrEmpty()) {
                btn_modify.visibility = View.VISIBLE
                btn_del.visibility = View.VISIBLE
            } else {
                btn_modify.visibility = View.GONE
                btn_del.visibility = View.GONE
            }
        }
    }
}
