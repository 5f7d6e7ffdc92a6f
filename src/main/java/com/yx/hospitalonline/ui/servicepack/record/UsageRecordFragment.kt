/*
 * Shows a paged list of usage records for one service-pack id taken from the fragment arguments.
 * On the first load, lazyLoad stores the id and calls onRefresh. Both onRefresh and onLoadMore
 * call the base class first and then requestMcDzList. That method builds the query from mPage and
 * mNormalCount and passes the returned dzList to fillData.
 */
package com.yx.hospitalonline.ui.servicepack.record

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.ui.servicepack.adapter.UsageRecordAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * @packname com.yx.hospitalonline.ui.servicepack.record
 * <p>
 * 套餐使用记录页面
 */
class UsageRecordFragment : BaseRecyclerFragment() {
    private val TJ_ID_KEY = "TJ_ID_KEY"

    private var mTjId: String? = ""
    lateinit var mUsageRecordAdapter: UsageRecordAdapter

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        mUsageRecordAdapter = UsageRecordAdapter()
        return mUsageRecordAdapter;
    }

    override fun initEvent() {}

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun lazyLoad(startLoad: Boolean) {
        if (!startLoad) {
            return
        }
        // The id is read here, not at construction, so mTjId holds its initial empty string until
        // the first load. With no arguments it becomes null, and toString() later sends the text
        // "null".
        mTjId = arguments?.getString(TJ_ID_KEY)
        onRefresh()
    }

    /**
     * Puts the id under TJ_ID_KEY, the same key lazyLoad reads back.
     */
    fun newInstance(tj_id: String): UsageRecordFragment {
        val usageRecordFragment = UsageRecordFragment()
        val bundle = Bundle()
        bundle.putString(TJ_ID_KEY, tj_id)
        usageRecordFragment.arguments = bundle
        return usageRecordFragment
    }

    /**
     * 请求套餐使用记录列表
     */
    private fun requestMcDzList() {
        val map: HashMap<String, String> = HashMap<String, String>()
        map["service"] = "dzService"
        map["method"] = "getMcDz";
        map["status"] = "Y";
        // If getUser() returns null, the safe call plus toString() sends the string "null" as
        // staffId.
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["userSerTjId"] = mTjId.toString()
        // The query asks for a window of mNormalCount rows starting at mPage * mNormalCount; with
        // mPage 2 and mNormalCount 10, MIN_ROWS is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(map, McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                // The cast relies on getData having parsed the response as McDzResult, the class
                // passed above.
                fillData((successResult as McDzResult).dzList)
                loaded(true)
            }
        })
    }


    override fun onRefresh() {
        // The super call runs before the request, so any paging state it changes is in place when
        // MIN_ROWS and MAX_ROWS are computed.
        super.onRefresh()
        requestMcDzList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        requestMcDzList()
    }

}
