/*
 * Binds each DrugListBean to one prescription row, which shows the name and spec, an optional
 * maker line, a dosage line built by DrugUtils, an optional note read from JSON in P_DESC, and the
 * quantity with its unit. Each optional line is set to GONE or VISIBLE on every bind, because
 * RecyclerView reuses row views and a row would otherwise keep the visibility left by an earlier
 * item.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.DescBean
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.utils.DrugUtils

class PrescriptionOrderDetailAdapter :
    CommonRecyclerAdapter<DrugListResult.DrugListBean>(R.layout.item_prescription_order_detail_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: DrugListResult.DrugListBean) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_med_info).text =
                String.format(
                    resources.getString(R.string.string_drug_info),
                    item.DRUG_NAME,
                    item.DRUG_SPEC
                )


            // An empty or null DRUG_ORG hides the maker line instead of leaving it blank, and the
            // else branch turns it back on for rows that were hidden before.
            if (item.DRUG_ORG.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_fac_info).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_fac_info).text = item.DRUG_ORG.toString()
                findViewById<TextView>(R.id.tv_fac_info).visibility = View.VISIBLE
            }

            findViewById<TextView>(R.id.tv_org_info).text =
                "用法用量：${DrugUtils.getDrugUseDes(item)}"
            if (item.P_DESC.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_use_info).visibility = View.GONE
            } else {
                // Only text that contains "desc" is parsed as a DescBean. For example,
                // {"desc":"饭后服用"} shows "补充说明：饭后服用", while plain text without that substring, or
                // JSON with an empty desc, hides the line.
                if (item.P_DESC!!.contains("desc")) {
                    val bean = item.P_DESC?.let {
                        Gson().fromJson<DescBean>(it, object : TypeToken<DescBean>() {}.type)
                    }
                    if (bean?.desc.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_use_info).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tv_use_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_use_info).text = "补充说明：${bean?.desc}"
                    }
                } else {
                    findViewById<TextView>(R.id.tv_use_info).visibility = View.GONE
                }
            }

            // Number and unit are joined with no space before formatting, so DRUG_NUM 2 and
            // DRUG_UNIT 盒 are passed into string_drug_count as "2盒".
            findViewById<TextView>(R.id.tv_count).text =
                String.format(
                    resources.getString(R.string.string_drug_count),
                    "${item.DRUG_NUM}${item.DRUG_UNIT}"
                )

        }
    }
}
