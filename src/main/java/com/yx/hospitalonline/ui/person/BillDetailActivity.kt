/*
 * Shows the details of one order's bill. The activity reads an OrderDetailBean from the launching
 * Intent under BILL_DATA and writes its fields into the layout's text views. Order type codes
 * choose a fixed label. transType chooses the sign and direction label of both amounts, and
 * locking chooses the posting label. afterCreate is empty, so initEvent does all of the view
 * filling.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.OrderDetailInfoResult
import kotlinx.android.synthetic.main.activity_bill_detail_layout.*

class BillDetailActivity : BaseActivity() {
    companion object {
        const val BILL_DATA = "bill_data"
    }

    lateinit var mData: OrderDetailInfoResult.OrderDetailBean

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_detail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        // If the extra is missing or holds another type, the cast fails with an exception, so
        // callers must put an OrderDetailBean under BILL_DATA.
        mData = intent.getSerializableExtra(BILL_DATA) as OrderDetailInfoResult.OrderDetailBean
        tv_p1_1.text = mData.orderId
        // A code not listed here leaves tv_p2_2 with the text it already had.
        when (mData.orderType) {
            "HLFW" -> {
                tv_p2_2.text = "护理服务"
            }
            "MTXF" -> {
                tv_p2_2.text = "门特续方"
            }
            "HLFW_BASE" -> {
                tv_p2_2.text = "护理服务基础费"
            }
            "FZ" -> {
                tv_p2_2.text = "复诊"
            }
            "FWB" -> {
                tv_p2_2.text = "服务包"
            }
            "WL" -> {
                tv_p2_2.text = "物流"
            }
            "TW" -> {
                tv_p2_2.text = "健康咨询"
            }
            "SFJH" -> {
                tv_p2_2.text = "随访计划"
            }
            "DZ_KFGL_ZX" -> {
                tv_p2_2.text = "康复项目咨询"
            }
            "PRES" -> {
                tv_p2_2.text = "药品"
            }
        }
        // A null or empty income shows blank. Otherwise transType "2" adds a minus, so incomeMoney
        // "30" shows "¥-30". Any transType other than "1" or "2" leaves tv_p4_4 unchanged.
        if (mData.incomeMoney.isNullOrEmpty()) {
            tv_p4_4.text = ""
        } else {
            if (mData.transType == "1") {
                tv_p4_4.text = "¥${mData.incomeMoney}"
            } else if (mData.transType == "2") {
                tv_p4_4.text = "¥-${mData.incomeMoney}"
            }
        }
        tv_p5_5.text = mData.transDate
        tv_p6_6.text = "成功"
        // Only transType "1" and "2" set the direction label and the order amount. For any other
        // value, tv_p7_7 and tv_p3_3 keep the layout's text.
        if (mData.transType == "1") {
            tv_p7_7.text = "支付"
            tv_p3_3.text = "¥${mData.orderMoney}"
        } else if (mData.transType == "2") {
            tv_p7_7.text = "退款"
            tv_p3_3.text = "¥-${mData.orderMoney}"
        }

        // Only the exact string "0" gives the first label. Any other value, null included, gives
        // the second.
        if (mData.locking == "0") {
            tv_p8_8.text = "未入账"
        } else {
            tv_p8_8.text = "已入账"
        }

        tv_p9_9.text = "无"
    }
}
