/*
 * Lists report orders for one business id, with the title and request filter picked by a type
 * extra. startInspectActivity puts the type and id into the intent, and initEvent reads them back,
 * sets the title, wires item taps to InspectReportDetailActivity and triggers the first load.
 * Refresh and load more both call getReportList, which sends a productService request through
 * getData and hands the returned resultMapList to fillData.
 */
package com.yx.hospitalonline.ui.patient.info

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.ReportApplySection
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.patient.adapter.InspectReportAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.openActivity

class InspectReportListActivity : BaseRecyclerActivity() {

    var mType: String? = ""
    var mDzId: String? = ""

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_inspect_report
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return InspectReportAdapter()
    }


    companion object {
        const val ID_VALUE_KEY = "ID_VALUE_KEY"
        const val TYPE_KEY = "TYPE_KEY"
        const val TYPE_INSPECT_KEY = "TYPE_INSPECT"
        const val TYPE_TEST_KEY = "TYPE_TEST"
        /**
         * type defaults to "1"; businessID may be null and is passed through unchanged as the
         * ID_VALUE_KEY extra.
         */
        fun startInspectActivity(
            mActivity: Context,
            type: String = "1",
            businessID: String?
        ) {
            mActivity.openActivity<InspectReportListActivity>(
                TYPE_KEY to type,
                ID_VALUE_KEY to businessID
            )
        }
    }

    override fun initEvent() {

        mType = intent.getStringExtra(TYPE_KEY)
        mDzId = intent.getStringExtra(ID_VALUE_KEY)
        // Only "1" and "2" set a title; any other type, or a missing extra, leaves the title as it
        // was.
        if (mType == "1") {
            initTitleBar("检验报告单")
        } else if (mType == "2") {
            initTitleBar("检查报告单")
        }

        // Every row opens the same detail screen with no extras; the tapped position is not passed
        // on.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            openActivity<InspectReportDetailActivity>()
        }
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        getReportList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getReportList()
    }


    private fun getReportList() {
        val hashMap = hashMapOf<String, String>()
        hashMap["service"] = "productService"
        hashMap["method"] = "getMultipleProductOrderByCondition"
        // Kotlin's toString on a null receiver gives the text "null", so that text is sent when
        // there is no user or no id extra.
        hashMap["staffId"] = getUser()?.STAFF_ID.toString()
        hashMap["externalSrcId"] = mDzId.toString()
        // Any type other than "1", including null, selects ORG_JC.
        if (mType == "1") {
            hashMap["childCodesStr"] = "ORG_JY"
        } else {
            hashMap["childCodesStr"] = "ORG_JC"
        }
        getData(hashMap, ReportApplySection::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val reportApplySection = successResult as ReportApplySection
                fillData(reportApplySection.resultMapList)
                // After each success, load-more is marked complete and then ended, with false
                // keeping the end view visible.
                mBaseQuickAdapter.loadMoreModule.loadMoreComplete()
                mBaseQuickAdapter.loadMoreModule.loadMoreEnd(false)
            }

            // Neither error callback changes the list or the load-more state.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }


}
