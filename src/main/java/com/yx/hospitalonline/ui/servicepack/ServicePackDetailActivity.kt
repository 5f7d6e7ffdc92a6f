/*
 * Shows one purchased service pack. The McDzBean passed in the intent under DATA fills the header
 * fields at once. A productService/getOrderInfo request keyed by its TJ_ID then returns a
 * JyJcDetailResult, whose validity period goes to tv_p7 and whose list feeds the RecyclerView
 * adapter. initEvent must read the bean before it calls getData and setData2View, because both
 * read it. The usage-history button opens ServiceUsageRecordActivity with the pack's ORDER_NAME
 * and TJ_ID.
 */
package com.yx.hospitalonline.ui.servicepack

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.JyJcDetailResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.servicepack.adapter.ServicePackDetailAdapter
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivity

import kotlinx.android.synthetic.main.activity_service_pack_detail_layout.*

import java.util.HashMap

class ServicePackDetailActivity : BaseActivity() {
    companion object {
        const val TYPE = "1"
        const val DATA = "data"
    }

    var mType: Int? = null
    var bean: McDzResult.McDzBean? = null

    private val mAdapter: ServicePackDetailAdapter by lazy { ServicePackDetailAdapter() }
    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {

        // Must come first: requestParam and setData2View both read bean.
        bean = intent.getSerializableExtra(DATA) as McDzResult.McDzBean
        // The adapter is attached before the request starts, so the list can be filled whenever
        // the response arrives.
        initRv()
        getData()

        setData2View()

        tv_use_his.click {
            startActivity<ServiceUsageRecordActivity>(
                ServiceUsageRecordActivity.SERVICE_NAME_KEY to bean?.ORDER_NAME,
                ServiceUsageRecordActivity.SERVICE_TJ_ID_KEY to bean?.TJ_ID
            )
        }
    }


    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        // The list takes no nested scroll events itself, so scrolling is left to its parent
        // layout.
        rv_list.isNestedScrollingEnabled = false
    }


    private fun getData() {

        getData(requestParam(), JyJcDetailResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as JyJcDetailResult
                initData(result)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }


    /**
     * An endDays of "0" shows the fixed "永久有效" text. Any other value shows a range that starts at
     * transDate, formatted yyyy-MM-dd, and ends at the date KYDateUtils.getDateStr derives from
     * transDate and endDays. If transDate is empty or endDays is null, tv_p7 is left unchanged.
     * The adapter list is set in every case.
     */
    private fun initData(result: JyJcDetailResult) {

        if (result.productInfo?.endDays != null) {
            if (result.productInfo?.endDays == "0") {
                tv_p7.text = "永久有效"
            } else {
                if (result.transDate.isNullOrEmpty()) {
                } else {
                    KYDateUtils.getDateStr(result.transDate, result.productInfo!!.endDays!!.toLong()).apply {
                        tv_p7.text = KYDateUtils.stringToDataString(result.transDate.toString(), "yyyy-MM-dd") + "~" + this
                    }

                }
            }

        }

        mAdapter.setList(result.list)
    }

    /**
     * service and method select the backend call, and tjId identifies the pack whose order details
     * are fetched.
     */
    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "productService"
        map["method"] = "getOrderInfo"
        map["tjId"] = bean?.TJ_ID.toString()
        return map
    }


    override fun getLayoutId(): Int = R.layout.activity_service_pack_detail_layout


    /**
     * Fills the header straight from the intent bean, without waiting for the network. TJ_STATUS
     * "4", "5" and "10" each pick a status label and a matching icon. Any other value leaves both
     * as the layout defines them.
     */
    private fun setData2View() {

        when (bean?.TJ_STATUS) {
            "4" -> {
                tv_p1.text = "进行中"
                iv_status.setImageResource(R.drawable.ic_jxz)
            }
            "5" -> {
                tv_p1.text = "已关闭"
                iv_status.setImageResource(R.drawable.ic_ygb)
            }
            "10" -> {
                tv_p1.text = "已完成"
                iv_status.setImageResource(R.drawable.ic_ywc)
            }
        }

        tv_p3.text = bean?.PAY_PRICE
        tv_p4.text = bean?.TJ_ID
        tv_p5.text = resources.getString(R.string.string_person_base_info).format(bean?.USER_NAME, CommonUtils.sex2Str(bean?.USER_SEX), bean?.USER_AGE)
        tv_p5.text = bean?.ORDER_NAME
        tv_p6.text = bean?.CREATE_TIME
        tv_p9.text = bean?.USER_NAME
        tv_p10.text = bean?.CALL_PHONE

    }
}
