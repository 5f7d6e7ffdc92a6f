/*
 * Shows the current user's service-pack applications for one package id in a paged list and lets
 * the user cancel or confirm them. The package id travels in the fragment arguments and is read on
 * the first lazy load. Refresh and load-more both go through getUserConsumeByCondition, which
 * computes a row window from the page and hands the rows to fillData. A button tap opens a popup
 * for input, and a successful cancel or confirm request calls onRefresh to reload the list.
 */
package com.yx.hospitalonline.ui.servicepack.record

import android.content.Context
import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.GetUserConsumeByConditionResult
import com.yx.hospitalonline.ui.servicepack.adapter.ApplyServiceRecordAdapter
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.ServicePackPopView

/**
 *Description:申请服务包使用记录
 */
class ApplyServiceRecordFragment : BaseRecyclerFragment() {


    private val TJ_ID = "TJ_ID"
    private var mTjId: String? = ""//套餐服务ID
    /**
     * Packs tj_id into the arguments of a new instance. This instance's own mTjId is not touched;
     * the new fragment reads the id in lazyLoad.
     */
    fun newInstance(tj_id: String?): ApplyServiceRecordFragment {
        val fragment = ApplyServiceRecordFragment()
        val params = Bundle()
        params.putString(TJ_ID, tj_id)
        fragment.arguments = params
        return fragment
    }

    lateinit var mApplyRecordAdapter: ApplyServiceRecordAdapter
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        mApplyRecordAdapter = ApplyServiceRecordAdapter()
        return mApplyRecordAdapter
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false
    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    /**
     * Does nothing unless startLoad is true. The id is read before onRefresh so that the first
     * request carries it.
     */
    override fun lazyLoad(startLoad: Boolean) {
        if (!startLoad) {
            return
        }
        mTjId = arguments?.getString(TJ_ID)
        onRefresh()
    }

    override fun initEvent() {
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, i ->
            val item = adapter.getItem(i) as GetUserConsumeByConditionResult
            val context = mActivity as Context
            val pop = ServicePackPopView(context)
            // Defaults to "1", so a child id other than the two below keeps the cancel type.
            var mType = "1"
            when (view.id) {
                R.id.tv_select_confirm -> {//确认服务
                    mType = "2"
                }
                R.id.tv_cance -> {//撤销服务
                    mType = "1"
                }
            }
            pop.setData(mType, item)
            pop.showPopupWindow()
            // The popup has its own view with this id. A blank entry from getEditContent leaves
            // the popup open and sends nothing.
            pop.findViewById<View>(R.id.tv_select_confirm).click {
                val editContent = pop.getEditContent(mType)
                if (!StringUtils.isEmpty(editContent)) {
                    pop.dismiss()
                    // Type 1 sends the text as the cancel reason (backReason), and type 2 sends it
                    // as the confirmation number (randomNum).
                    if (mType == "1") {
                        cancelProductSer(item.OID.toString(), editContent)
                    } else {
                        verificationProductSer(item.OID.toString(), editContent)
                    }
                }
            }
        }
    }

    /**
     * 确认服务
     */
    fun verificationProductSer(oID: String, num: String) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "verificationProductSer"
        map["oid"] = oID
        map["randomNum"] = num
        // Both error callbacks are empty, so a failed request shows no message and does not
        // reload.
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<Any>) {
                toast("确认成功")
                onRefresh()
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * 撤销申请
     */
    fun cancelProductSer(oID: String, content: String) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "cancelProductSer"
        map["oid"] = oID
        map["backReason"] = content
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<Any>) {
                toast("撤销成功")
                onRefresh()
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * super runs first, so any page change it makes is in place when the row window is built.
     */
    override fun onRefresh() {
        super.onRefresh()
        getUserConsumeByCondition()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getUserConsumeByCondition()
    }

    private fun getUserConsumeByCondition() {
        val map = HashMap<String, String>()
        map["service"] = "productService"
        map["method"] = "getUserConsumeByCondition"
        // With no user, both this and a null mTjId are sent as the text "null".
        map["staffId"] = getUser()?.STAFF_ID.toString()
        map["tjId"] = mTjId.toString()
        map["online"] = "false"
        // Rows are a window of mNormalCount starting at mPage: with mPage 2 and mNormalCount 10,
        // MIN_ROWS is 20 and MAX_ROWS is 30.
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        getData(map, GetUserConsumeByConditionResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<Any>) {
                successResult as GetUserConsumeByConditionResult
                val resultMapList = successResult.resultMapList
                fillData(resultMapList)
                loaded(true)
            }

            override fun onError(e: Throwable) {
                //失败
            }

            override fun onError() {
            }
        })
    }
}
