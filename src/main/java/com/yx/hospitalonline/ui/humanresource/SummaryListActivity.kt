/*
 * Lists follow-up summaries for one record whose ID arrives as an intent extra. They are fetched
 * from the dzService getKfSummary call by row range rather than by page number. initEvent reads
 * the extra through initRv, then sets the title and the item click. onResume, onRefresh and
 * onLoadMore each call getKfSummary, which passes the rows to fillData. Tapping a row starts
 * SummaryForSecActivity for a result.
 */
package com.yx.hospitalonline.ui.humanresource

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.bean.result.SummaryListResult
import com.yx.hospitalonline.ui.followup.SummaryForSecActivity
import com.yx.hospitalonline.ui.followup.adapter.SummaryListAdapter
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.view.TJEmptyView

/**
 * 随访小结列表
 */
class SummaryListActivity : BaseRecyclerActivity() {
    /**
     * Record ID sent as dzId; it stays empty until initRv reads the ID extra.
     */
    private var mID: String = ""
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return SummaryListAdapter()
    }

    private fun initRv() {
        val vEmptyView = TJEmptyView(mActivity, null)
        vEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        vEmptyView.setEmptyContent("暂无随访小结")
        mBaseQuickAdapter.setEmptyView(vEmptyView)
        // getKfSummary sends whatever mID holds when it runs, so this read has to happen before
        // the first fetch.
        mID = intent.getStringExtra(ID)
    }

    override fun initEvent() {
        initRv()
        initTitleBar("随访小结")
        setRightTitleVisib(false)
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean: SummaryByIdResult.SummaryByIdBean =
                    adapter.getItem(position) as SummaryByIdResult.SummaryByIdBean
            // Opened with request code 200. The list here is refetched by onResume once this
            // screen is visible again.
            startActivityForResult<SummaryForSecActivity>(
                    200,
                    SummaryForSecActivity.ID to bean.ID,
                    SummaryForSecActivity.SRC_TYPE to 3.toString()
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches every time the screen is shown again.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        getKfSummary()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getKfSummary()
    }

    private fun getKfSummary() {
        val map = hashMapOf<String, String>()
        map["service"] = "dzService"
        map["method"] = "getKfSummary"
        map["dzId"] = mID
        map["MOULD_FLG"] = "0"
        // The range spans mNormalCount rows starting at mPage * mNormalCount. For example, if
        // mNormalCount were 10, mPage 2 would send MIN_ROWS 20 and MAX_ROWS 30, and mPage 0 would
        // send 0 and 10.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(map, SummaryListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as SummaryListResult
                fillData(result.rows)
            }

            // Errors are ignored, so fillData runs only on success.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {

            }
        }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hr_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    companion object {
        /**
         * The intent extra key that initRv reads into mID; the screen expects this extra to be
         * supplied when it is started.
         */
        const val ID = "ID"
    }

}
