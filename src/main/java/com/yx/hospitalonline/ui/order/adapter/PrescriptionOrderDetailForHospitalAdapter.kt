/*
 * Binds each hospital prescription Drug to a row, which shows the name and specification through
 * string_drug_info, the usage text taken from sig, and the count through string_drug_count. Every
 * line is always shown here, and none is hidden for empty data.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.PatientPresDetailForHospitalResult

class PrescriptionOrderDetailForHospitalAdapter :
    CommonRecyclerAdapter<PatientPresDetailForHospitalResult.Drug>(R.layout.item_prescription_order_detail_for_hospital_layout) {

    override fun easyConvert(holder: BaseViewHolder, item: PatientPresDetailForHospitalResult.Drug) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_med_info).text =
                String.format(
                    resources.getString(R.string.string_drug_info),
                    item.drugName,
                    item.drugSpecification
                )

            // 用法用量：
            findViewById<TextView>(R.id.tv_use_info).text = "用法用量：${item.sig}"

            // drugNum is formatted with toString alone, so the count shows no unit, unlike the
            // DRUG_UNIT suffix in the order detail row.
            findViewById<TextView>(R.id.tv_count).text =
                String.format(
                    resources.getString(R.string.string_drug_count),
                    item.drugNum.toString()
                )
        }
    }
}
