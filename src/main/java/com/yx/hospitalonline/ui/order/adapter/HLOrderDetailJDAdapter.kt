/*
 * Fills one row describing an order's acceptance from a ReceiveOrderInfo, writing each labelled
 * field into its own TextView. Apart from the receive time and the receiving nurse, every field is
 * checked first, so a recycled row is always overwritten, either with the value or with the 无
 * fallback.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.ReceiveOrderInfo

class HLOrderDetailJDAdapter : CommonRecyclerAdapter<ReceiveOrderInfo>(R.layout.item_hl_order_detail_jd_layout) {

    @SuppressLint("SetTextI18n")
    override fun easyConvert(holder: BaseViewHolder, item: ReceiveOrderInfo) {
        holder.itemView.run {
            // These two labels have no empty-value fallback. Kotlin's string template writes a
            // null field as the text null.
            findViewById<TextView>(R.id.tv_receive_time).text = "接单时间：${item.receiveTime}"
            findViewById<TextView>(R.id.tv_receive_nurse).text = "接单医护：${item.receiveNurseName}"
            // The two assessment texts are written when non-empty. Like the time fields
            // below, a null or empty value shows 无.
            if (item.receiveAssessment.isNullOrEmpty().not()) findViewById<TextView>(R.id.tv_receive_assessment).text = "病情评估：${item.receiveAssessment}"
            else findViewById<TextView>(R.id.tv_receive_assessment).text = "病情评估：无"
            if (item.envAssessment.isNullOrEmpty().not()) findViewById<TextView>(R.id.tv_receive_env_assessment).text = "环境评估：${item.envAssessment}"
            else findViewById<TextView>(R.id.tv_receive_env_assessment).text = "环境评估：无"

            // When serviceNurse is null, tv_service_nurse shows 无.
            if (item.serviceNurse != null) findViewById<TextView>(R.id.tv_service_nurse).text = "上门医护：${item.serviceNurse?.name}"
            else findViewById<TextView>(R.id.tv_service_nurse).text = "上门医护：无"

            // Only the first entry's name is shown; with three accompanying nurses, the names of
            // entries 1 and 2 never appear.
            if (item.accompanyNurseList.isNullOrEmpty().not()) {
                findViewById<TextView>(R.id.tv_accompany_nurse).text = "陪同医护：${item.accompanyNurseList!![0].name}"
            } else {
                findViewById<TextView>(R.id.tv_accompany_nurse).text = "陪同医护：无"
            }

            if (item.nurseReceiveTime.isNullOrEmpty().not()) findViewById<TextView>(R.id.tv_nurse_receive_time).text = "上门医护接收时间：${item.nurseReceiveTime}"
            else findViewById<TextView>(R.id.tv_nurse_receive_time).text = "上门医护接收时间：无"

            if (item.predictTime.isNullOrEmpty().not()) findViewById<TextView>(R.id.tv_predict_time).text = "约定上门时间：${item.predictTime}"
            else findViewById<TextView>(R.id.tv_predict_time).text = "约定上门时间：无"
        }
    }

}
