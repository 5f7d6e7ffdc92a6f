/*
 * Binds a WorkBenchPatientResult.PatientBean into the same row layout, with the same labels, as
 * WorkBenchSearchAdapter; the code differs only in passing "4" rather than "5" when the
 * patient-info link opens PatientInfoActivity. easyConvert resolves each view with findViewById on
 * every bind and writes each text label in every path, so a reused row shows only the current
 * item's text.
 */
package com.yx.hospitalonline.ui.patient.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.WorkBenchPatientResult
import com.yx.hospitalonline.ui.patient.PatientInfoActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.view.CircleImageView

class WorkBenchSearchPatientAdapter : CommonRecyclerAdapter<WorkBenchPatientResult.PatientBean>(R.layout.item_work_bench_search_item_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: WorkBenchPatientResult.PatientBean) {
        val row = holder.itemView
        row.findViewById<TextView>(R.id.tv_search_name).text = "姓名：${item.NAME}"
        row.findViewById<TextView>(R.id.tv_sex).text = "性别：${CommonUtils.sex2Str(item.SEX)}"
        // Null and empty AGE share this branch, giving the fixed no-age text without the years
        // suffix.
        if (item.AGE.isNullOrEmpty()){
            row.findViewById<TextView>(R.id.tv_age).text = "年龄：暂无"
        }else{
            row.findViewById<TextView>(R.id.tv_age).text = "年龄：${item.AGE}岁"
        }
        row.findViewById<TextView>(R.id.tv_id_card).text = "身份证号码：${CommonUtils.idMask(item.IDCARD,4,4)}"
        row.findViewById<TextView>(R.id.tv_acct).text = "账户：${CommonUtils.phoneNumRS(item.ACCT)}"
        // An empty ACCTNAME yields the suffix alone, with no holder name.
        if (item.ACCTNAME.isNotEmpty()){
            row.findViewById<TextView>(R.id.tv_acct_name).text = "${CommonUtils.idMask(item.ACCTNAME,1,0)}的家庭成员"
        }else{
            row.findViewById<TextView>(R.id.tv_acct_name).text="的家庭成员"
        }
        // The lambda captures this item's PATIENTID, so a tap opens info for the patient bound to
        // the row at that time.
        row.findViewById<TextView>(R.id.tv_patient_info).click {
            PatientInfoActivity.startScanPatientInfoActivity(row.context, "4", item.PATIENTID)
        }
        row.findViewById<CircleImageView>(R.id.civ_header).load(item.ICONURL, R.drawable.ic_tx, R.drawable.ic_tx)
    }
}
