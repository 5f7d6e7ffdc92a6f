/*
 * Binds one ListAppBean per row of a prescription-order list, and reads every field from
 * item.data. The status label takes its text and a rounded background drawable from bisStatusId.
 * The other views show the patient's name, sex, age, diagnosis and creation time. The order-type
 * label always shows the fixed text 药械.
 */
package com.yx.hospitalonline.ui.order.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ListAppBean
import com.yx.hospitalonline.utils.CommonUtils
import kotlinx.android.synthetic.main.item_prescription_order_layout.view.*

class MEListOrderAdapter : CommonRecyclerAdapter<ListAppBean>(R.layout.item_prescription_order_layout) {
    override fun easyConvert(holder: BaseViewHolder, item: ListAppBean) {
        holder.itemView.run {
            // The server's status name is set first so that a branch that only changes the
            // background, here "H", keeps it. Every other branch overwrites it.
            tv_status.text = item.data.bisStatusName
            tv_oder_type.text = "药械"
            // Each id picks a text and a drawable. "B" and "J" both show 已过期 but use different
            // backgrounds.
            when(item.data.bisStatusId){
                "A" -> {
                    tv_status.text = "待购买"
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                }
                "B" -> {
                    tv_status.text = "已过期"
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                }
                "C","D","E","F","G" -> {
                    tv_status.text = "已购买"
                    tv_status.setBackgroundResource(R.drawable.shape_green_3_cor)
                }
                "H" -> {
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                }
                "I" -> {
                    tv_status.text = "已关闭"
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                }
                "J" -> {
                    tv_status.text = "已过期"
                    tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                }
                "K" -> {
                    tv_status.text = "已作废"
                    tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                }
                else -> {
                    tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                    tv_status.text = "其他状态"
                }
            }
            tv_name.text = item.data.patientName
            // This label shows whatever CommonUtils.sex2Str returns for patientSex.
            tv_order_status.text = CommonUtils.sex2Str(item.data.patientSex)
            // The age is inserted into the string_age resource with String.format, so that
            // resource needs a placeholder that fits patientAge's type.
            tv_message_content.text = String.format(resources.getString(R.string.string_age), item.data.patientAge)
            // A null and an empty diagnosis both show 暂无 rather than a blank field.
            if (item.data.docDiagnose.isNullOrEmpty())
            {
                tv_ill_info.text = "暂无"
            }else{
                tv_ill_info.text = item.data.docDiagnose
            }

            tv_time.text = item.data.createTime
        }
    }
}
