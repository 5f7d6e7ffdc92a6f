/*
 * Shows a staff member's consultation service statuses and their service packs. On every resume,
 * two requests go out through the inherited getData. The rates response refills mData and updates
 * three header status labels. The products response is filtered to one product code and listed
 * below a header view. Header rows open NetReferralActivity with a type string and the full mData.
 * The create button and item child clicks open CreateServicePackActivity with only the opened
 * rates of types "2" and "4". Both callbacks read the lateinit mHeadView, so initEvent must have
 * run before either response arrives.
 */
package com.yx.hospitalonline.ui.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesBean
import com.yx.hospitalonline.bean.result.ConsultRatesResult
import com.yx.hospitalonline.bean.result.ProductsConditionBean
import com.yx.hospitalonline.bean.result.ProductsConditionResult
import com.yx.hospitalonline.ui.person.adapter.ServiceManageAdapter
import com.yx.hospitalonline.ui.servicepack.CreateServicePackActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_service_manage_layout.*
import kotlinx.android.synthetic.main.item_service_manage_header_layout.view.*

class ServiceManageActivity : BaseActivity() {

    // Inflated in initEvent and attached as the adapter header; it holds the three status labels
    // and the tv_bring placeholder.
    private lateinit var mHeadView: View

    // Replaced on each rates response; handed whole to NetReferralActivity and filtered before
    // pack creation.
    var mData = mutableListOf<ConsultRatesBean>()
    var mPackData = mutableListOf<ProductsConditionBean>()

    // Last STATUS received for RATES_TYPE "2", "4" and "12"; the initial "U" is not "C", so
    // setStatus would render it as not opened.
    var status2 = "U"
    var status4 = "U"
    var status12 = "U"

    private val mAdapter by lazy { ServiceManageAdapter() }

    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    override fun getLayoutId(): Int = R.layout.activity_service_manage_layout

    override fun afterCreate(savedInstanceState: Bundle?) {}

    override fun initEvent() {
        mHeadView = layoutInflater.inflate(R.layout.item_service_manage_header_layout, null)
        mAdapter.addHeaderView(mHeadView)
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter

        val user = getUser()
        // A null user fails both comparisons, so the net service row stays visible.
        if (user?.EXPERT_TYPE == "2" || user?.EXPERT_TYPE == "3") {
            mHeadView.rl_net_service.visibility = View.GONE
        }

        mHeadView.rl_health_consultation.click {
            start("health_consultation")
        }
        mHeadView.rl_net_service.click {
            start("net_service")
        }

        mHeadView.rl_mt_service.click {
            start("mt_service")
        }

        btn_create_pack.click {
            // An empty mData means no rates have been received, so a failure toast is shown
            // instead of navigating.
            if (mData.size > 0) {
                val strConsultRatesList = mutableListOf<ConsultRatesBean>()
                mData.forEach {
                    // Keeps rates that are opened and of type 2 or 4; for rates 2/"C", 4/"U",
                    // 12/"C" only the type 2 entry is passed on.
                    if ("C" == it.STATUS && (it.RATES_TYPE == "2" || it.RATES_TYPE == "4")) {
                        strConsultRatesList.add(it)
                    }

                }
                startActivity<CreateServicePackActivity>(Pair("CONSULTRATES_KEY", strConsultRatesList))
            } else {
                toast("服务请求失败")
            }
        }

        // Opens an existing pack for editing by passing its MC_PRODUCT_ID with the same filtered
        // rates list under request code 1001.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as ProductsConditionBean
            val strConsultRatesList = mutableListOf<ConsultRatesBean>()
            mData.forEach {
                if ("C" == it.STATUS && (it.RATES_TYPE == "2" || it.RATES_TYPE == "4")) {
                    strConsultRatesList.add(it)
                }

            }
            startActivityForResult<CreateServicePackActivity>(1001,
                    Pair("SERVICE_ID_KEY", data.MC_PRODUCT_ID),
                    Pair("CONSULTRATES_KEY", strConsultRatesList))
        }
    }

    private fun start(type: String) {
        startActivity<NetReferralActivity>(Pair("type", type), Pair("data", mData))
    }

    fun getData() {
        getData(requestParam(1), ConsultRatesResult::class.java, object : HttpUtils.onNetworkListener {
            // Both error callbacks do nothing, so the previous list and labels stay on screen.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

            @SuppressLint("SetTextI18n")
            override fun onSuccess(successResult: BaseResult<*>) {

                // Cleared before adding so that repeated resumes do not accumulate duplicate
                // rates.
                mData.clear()
                successResult as ConsultRatesResult
                val consultRatesBeans = successResult.consultRatesList
                mData.addAll(consultRatesBeans)
                // If several items share a type, the last one decides the label; a type missing
                // from the response leaves its label unchanged.
                for (item in consultRatesBeans) {
                    when (item.RATES_TYPE) {
                        "2" -> {
                            status2 = item.STATUS
                            setStatus(status2, mHeadView.tv_status2)
                        }
                        "4" -> {
                            status4 = item.STATUS
                            // Type "4" is written to the tv_status1 label.
                            setStatus(status4, mHeadView.tv_status1)
                        }
                        "12" -> {
                            status12 = item.STATUS
                            setStatus(status12, mHeadView.tv_status12)
                        }
                    }
                }

            }
        })
    }

    /**
     * 1 获取健康咨询服务费状况
     * 2 获取服务产品
     */
    private fun requestParam(type: Int): HashMap<String, Any> {
        val params = HashMap<String, Any>()

        // Any type other than 1 or 2 returns an empty map.
        when (type) {
            1 -> {
                params["service"] = "consultService"
                params["method"] = "getConsultRates"
                val user = getUser()
                // With a null user, toString on the null value sends the text "null" as staffId.
                params["staffId"] = user?.STAFF_ID.toString()
            }
            2 -> {
                params["service"] = "productService"
                params["method"] = "getProductsByCondition"
                params["showAll"] = "true"
                val user = getUser()
                params["staffId"] = user?.STAFF_ID.toString()
                params["orgId"] = getUser()?.ORG_ID.toString()
                // The row window starts at mPage times mNormalCount and spans 10001 rows; with
                // mPage 1 and mNormalCount 10 it is 10 to 10011.
                params["MIN_ROWS"] = (CommonConfig.mPage * CommonConfig.mNormalCount).toString()
                params["MAX_ROWS"] = (CommonConfig.mPage * CommonConfig.mNormalCount + 10001).toString()
            }
        }

        return params
    }

    @SuppressLint("SetTextI18n")
    private fun setStatus(status: String, tv: TextView) {
        // Only the exact value "C" counts as opened; every other status, including "U", shows the
        // not-opened text in grey.
        if ("C" == status) {
            tv.text = "已开通"
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGreen))
        } else {
            tv.text = "暂未开通"
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.color333333))
        }
    }

    // Both lists are reloaded on every resume, so changes made on the pack screens appear when the
    // user returns.
    override fun onResume() {
        super.onResume()
        getData()
        getServicePackData()
    }

    private fun getServicePackData() {
        getData(requestParam(2), ProductsConditionResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                mPackData.clear()

                successResult as ProductsConditionResult

                val data = successResult.resultMapList
                if (!data.isNullOrEmpty()) {
                    for (item in data) {
                        // Only products whose code is STAFF_SER_TC are treated as service packs.
                        if ("STAFF_SER_TC" == item.PRODUCT_CODE) {
                            mPackData.add(item)
                        }
                    }
                }
                // setList also runs with an empty list, which clears stale rows; the tv_bring hint
                // is then shown only when no packs remain.
                mAdapter.setList(mPackData)
                val size = mAdapter.data.size
                if (size > 0) {
                    mHeadView.findViewById<TextView>(R.id.tv_bring).visibility = View.GONE
                } else {
                    mHeadView.findViewById<TextView>(R.id.tv_bring).visibility = View.VISIBLE
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }
}
