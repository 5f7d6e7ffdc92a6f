/*
 * Binds medical record templates whose title and description live in JSON stored in KZ_COL, parsed
 * into RecordDemoBean through RecordDemoTypeToken, next to the record's creation time.
 */
package com.yx.hospitalonline.ui.im.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.result.MedicRecordResult

class TemplateRecordAdapter : CommonRecyclerAdapter<MedicRecordResult.MedicRecordBean>(R.layout.item_patient_medical_records_template)
 {
    override fun easyConvert(holder: BaseViewHolder, item: MedicRecordResult.MedicRecordBean) {
        val itemView=holder.itemView
        // The JSON is parsed again on every bind; a null KZ_COL leaves dataDemo null so the title
        // shows empty, and malformed JSON makes Gson throw.
        val dataDemo = if(item.KZ_COL!=null) Gson().fromJson(item.KZ_COL,RecordDemoTypeToken().type) as RecordDemoBean?
            else null
        itemView.findViewById<TextView>(R.id.tv_name).text=dataDemo?.title
        itemView.findViewById<TextView>(R.id.tv_date_year).text=item.CREATE_TIME
        // A null or empty description hides the field; visibility is set both ways so a reused row
        // does not keep a previous one.
        if(dataDemo?.des.isNullOrEmpty()){
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).visibility=View.GONE
        }else{
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).text="说明："+dataDemo?.des
            itemView.findViewById<TextView>(R.id.tv_diagnose_value).visibility=View.VISIBLE
        }
    }

}
