/*
 * Lists saved prescription templates, reading an optional title and description from the JSON in
 * each record's KZ_COL through Gson. A row shows the title, or the ICD_VAL diagnosis text when the
 * title is missing or empty, then the creation time and a description line hidden when there is
 * none.
 */
package com.yx.hospitalonline.ui.prescription.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.utils.DrugUtils

class PreTemplateAdapter :
    CommonRecyclerAdapter<PresResult.PresBean>(R.layout.item_patient_medical_records_template) {
    init {
        // Registers tv_del and cl_main for child clicks, so a listener can tell delete from
        // opening the row by the view id.
        addChildClickViewIds(R.id.tv_del, R.id.cl_main)
    }

    override fun easyConvert(holder: BaseViewHolder, item: PresResult.PresBean) {
        val itemView = holder.itemView

        val json = item.KZ_COL
        // Parsed again on each bind; a null KZ_COL leaves demoBean null, which falls to the ICD
        // text and hides the description.
        val demoBean: RecordDemoBean? = if (json != null) {
            Gson().fromJson(
                json,
                object : TypeToken<RecordDemoBean>() {}.type
            )
        } else {
            null
        }

        if (demoBean?.title.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_name).text =
                DrugUtils.icdJsonConverToString(item.ICD_VAL)
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).text = demoBean?.title
        }
        itemView.findViewById<TextView>(R.id.tv_date_year).text =
            item.CREATE_TIME
        if (demoBean?.des.isNullOrEmpty()) {
            // Visibility is set in both branches because reused rows keep what the last bind left.
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).text =
                "说明：${demoBean?.des}"
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).visibility = View.VISIBLE
        }

    }
}
