/*
 * Binds one nurse home-visit order to a row of item_hl_order_layout in a RecyclerView list built
 * on CommonRecyclerAdapter. easyConvert picks a reference time, predictTime when present and
 * otherwise serviceTime, and shows either an overdue duration in red or a remaining duration in
 * dark text. It then fills the product, order id, patient, contact and address text. Finally it
 * maps the string state code to a label and colour and shows or hides the nurse line and the
 * countdown block. Because rows are recycled, the status colour and both visibilities are reset
 * before the state switch.
 */
package com.yx.hospitalonline.ui.order.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.NurseListResult.NurseOrderBean
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DateStyle
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.ktColor
import kotlinx.android.synthetic.main.item_hl_order_layout.view.*

class HLOrderAdapter : CommonRecyclerAdapter<NurseOrderBean>(R.layout.item_hl_order_layout) {

    // Called for each bound row. holder.itemView is a reused view, so any field left unset here
    // would keep the previous item's value.
    override fun easyConvert(holder: BaseViewHolder, item: NurseOrderBean) {

        // apply makes the synthetic view ids and context resolve against this row's itemView.
        holder.itemView.apply {
            //yysmsj
            if (item.predictTime.isNullOrEmpty()) {
                // A true result from compareDate selects the overdue branch. The elapsed time is
                // now minus the scheduled stamp: for example, a stamp of 10:00 with now at 10:30
                // gives cha = 1,800,000 ms, which is passed to timestampToStringForHL.
                if (KYDateUtils.compareDate(
                        "${item.serviceTime}",
                        KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
                    )
                ) {
                    val dateToStamp = KYDateUtils.dateToStamp("${item.serviceTime}")
                    val cha = System.currentTimeMillis() - dateToStamp
                    tv_time.text = "已超时 ${KYDateUtils.timestampToStringForHL(cha)}"

                    tv_time.setTextColor(ContextCompat.getColor(context,R.color.colorRedDelete))
                } else {
                    // Otherwise the remaining time is the scheduled stamp minus now, so both
                    // branches hand the formatter a duration rather than a date.
                    val cha =
                        KYDateUtils.dateToStamp("${item.serviceTime}") - System.currentTimeMillis()
                    tv_time.text = "${KYDateUtils.timestampToStringForHL(cha)}"

                    tv_time.setTextColor(ContextCompat.getColor(context,R.color.color333333))
                }

                tv_yysmsj.text = "预约上门时间：${item.serviceTime}"
            } else {
                // This follows the same logic as the serviceTime branch but is driven by
                // predictTime, which takes priority whenever it is non-empty.
                if (KYDateUtils.compareDate(
                        "${item.predictTime}",
                        KYDateUtils.getCurrentTime(DateStyle.YYYY_MM_DD_HH_MM_SS)
                    )
                ) {
                    val dateToStamp = KYDateUtils.dateToStamp("${item.predictTime}")
                    val cha = System.currentTimeMillis() - dateToStamp
                    tv_time.text = "已超时 ${KYDateUtils.timestampToStringForHL(cha)}"

                    tv_time.setTextColor(ContextCompat.getColor(context,R.color.colorRedDelete))
                } else {
                    val cha =
                        KYDateUtils.dateToStamp("${item.predictTime}") - System.currentTimeMillis()
                    tv_time.text = "${KYDateUtils.timestampToStringForHL(cha)}"

                    tv_time.setTextColor(ContextCompat.getColor(context,R.color.color333333))
                }
                // The visit-time label shows the same time used for the countdown, so the two
                // always agree.
                tv_yysmsj.text = "预约上门时间：${item.predictTime}"
            }
            //shopname
            tv_product_name.text = item.productName

            //ordid
            tv_tjId.text = "订单号：${item.tjId}"
            //fwdx
            tv_fwdx.text = "服务对象：${item.patientName}   ${CommonUtils.sex2Str(item.patientSex)}   ${item.patientAge}岁"
            //lxr  联系人
            if (item.addName.isNullOrEmpty()){
                // A null or empty contact falls back to a placeholder instead of letting the
                // string template print "null".
                tv_lxr.text  = "联系人：暂无"
            }else{
                tv_lxr.text  = "联系人：${item.addName}"
            }
            //dizhi
            if (item.address.isNullOrEmpty()){
                // The address uses the same null-or-empty fallback as the contact line.
                tv_dz.text  = "地址：暂无"
            }else{
                tv_dz.text  = "地址：${item.address}"
            }

            //1待支付 2：待接单 3：待接收 4：已接收 5：服务中 6：已完成 7：已取消 8：已关闭 9待派单 11作废，12过期
            tv_status.setTextColor(ktColor(context,R.color.colorGreen))
            // These are the defaults for every state: the nurse line is hidden and the countdown
            // is shown, with green status text set just above. The branches below override only
            // what differs, so states 1, 2, 9, 11, 12 and any unlisted code keep these
            // visibilities.
            tv_smhs.visibility = View.GONE
            ll_left_time.visibility = View.VISIBLE
            when (item.state) {
                "1" -> {
                    tv_status.text = "待支付"
                }
                "2" -> {
                    tv_status.text = "待接单"
                    tv_status.setTextColor(ktColor(context,R.color.colorFBBA32))
                }
                "3" -> {
                    tv_status.text = "待接收"

                    // Only states 3 through 6 set tv_smhs from serviceNurse and make it visible.
                    tv_smhs.text = "上门医护：${item.serviceNurse}"
                    tv_smhs.visibility = View.VISIBLE
                }
                "4" -> {
                    tv_status.text = "已接收"

                    tv_smhs.text = "上门医护：${item.serviceNurse}"
                    tv_smhs.visibility = View.VISIBLE
                }
                "5" -> {
                    tv_status.text = "服务中"
                    tv_smhs.text = "上门医护：${item.serviceNurse}"
                    tv_smhs.visibility = View.VISIBLE
                    // States 5 through 8 hide the countdown block. The time text inside it is
                    // still computed above but is not shown.
                    ll_left_time.visibility = View.GONE
                }
                "6" -> {
                    tv_status.text = "已完成"
                    // Finished, cancelled, closed and expired states share the grey colour, and
                    // voided orders use red.
                    tv_status.setTextColor(ktColor(context,R.color.color999999))

                    tv_smhs.text = "上门医护：${item.serviceNurse}"
                    tv_smhs.visibility = View.VISIBLE
                    ll_left_time.visibility = View.GONE
                }
                "7" -> {
                    tv_status.text = "已取消"
                    tv_status.setTextColor(ktColor(context,R.color.color999999))
                    ll_left_time.visibility = View.GONE
                }
                "8" -> {
                    tv_status.text = "已关闭"
                    tv_status.setTextColor(ktColor(context,R.color.color999999))
                    ll_left_time.visibility = View.GONE
                }
                "9" -> {
                    tv_status.text = "待派单"
                    tv_status.setTextColor(ktColor(context,R.color.colorFBBA32))
                }
                "11" -> {
                    tv_status.text = "已作废"
                    tv_status.setTextColor(ktColor(context,R.color.colorRedDelete))
                }
                "12" -> {
                    tv_status.text = "已过期"
                    tv_status.setTextColor(ktColor(context,R.color.color999999))
                }
            }
        }

    }

}
