/*
 * Binds one reception list row from a ReportApplySection. IdCard derives the gender and age from
 * the ID card string, the project line is labeled by type, and StringConvertUtils.JyJcOrderStatus
 * styles the status view from IS_USED.
 */
package com.yx.hospitalonline.ui.inspection.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.StringConvertUtils

class ReceptionListAdapter : CommonRecyclerAdapter<ReportApplySection> {
    constructor() : super(R.layout.item_reception_list_layout)

    override fun easyConvert(holder: BaseViewHolder, item: ReportApplySection) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = item.USER_NAME
        itemView.findViewById<TextView>(R.id.tv_sex)
            .setText(IdCard.getGenderByIdCardStr(item.USER_ID_CARD))
        // The age returned by IdCard is inserted into the format held by the string_age resource.
        itemView.findViewById<TextView>(R.id.tv_message_content).text = String.format(
            itemView.resources.getString(R.string.string_age),
            IdCard.getAgeByIdCard(item.USER_ID_CARD)
        )
        // The type of the whole row is decided by the first entry's product code alone. A null or
        // empty list yields null, which is passed to productHasJc as is.
        val productCode = item.list?.firstOrNull()?.productCode
        if (StringConvertUtils.productHasJc(productCode)) {
            itemView.findViewById<TextView>(R.id.tv_product_name).text = "检查项目: ${item.projectName}"
            itemView.findViewById<TextView>(R.id.tv_type).text = "检查"
        } else {
            itemView.findViewById<TextView>(R.id.tv_product_name).text = "检验项目: ${item.projectName}"
            itemView.findViewById<TextView>(R.id.tv_type).text = "检验"

        }
        itemView.findViewById<TextView>(R.id.tv_time).text = item.ORDER_TIME
        val status: TextView = itemView.findViewById<TextView>(R.id.tv_status)
        StringConvertUtils.JyJcOrderStatus(status, item.IS_USED)
    }
}
