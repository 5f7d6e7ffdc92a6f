/*
 * Shows a paged list fetched from the diDiHuShiService getList call, filtered to the signed-in
 * user's organisation, and opens InteractionDetailActivity for a tapped row. initEvent installs
 * the empty view, title and item click. onResume, onRefresh and onLoadMore all end in getList,
 * which builds the request from mPage and passes the returned rows to fillData.
 */
package com.yx.hospitalonline.ui.humanresource

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DidiListBean
import com.yx.hospitalonline.bean.result.DidiListResult
import com.yx.hospitalonline.ui.humanresource.adapter.InteractionAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.view.TJEmptyView

/**
 * 页面：人力资源应急库
 */
class HumanResourcesActivity : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return InteractionAdapter()
    }

    /**
     * Rows are drawn by the InteractionAdapter from getAdapter, and the adapter shows this empty
     * view whenever it holds no rows.
     */
    private fun initRv() {
        val vEmptyView = TJEmptyView(mActivity, null)
        vEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        vEmptyView.setEmptyContent("暂无活动")
        mBaseQuickAdapter.setEmptyView(vEmptyView)
    }

    override fun initEvent() {
        initRv()
        initTitleBar("人力资源应急库")
        setRightTitleVisib(false)

        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as DidiListBean
            // Passes the row's ID under the key "ID". MessageListActivity opens the same detail
            // screen with a different field under that key.
            startActivity<InteractionDetailActivity>("ID" to bean.ID)
        }

    }

    override fun onResume() {
        super.onResume()
        // Refetches the list each time the screen returns to the foreground, such as when coming
        // back from the detail screen.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        getList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getList()
    }

    private fun getList() {
        val map = hashMapOf<String, String>()
        map["service"] = "diDiHuShiService"
        map["method"] = "getList"
        // The status filter is sent as one comma-separated string of four codes.
        map["STATUS"] = "2,3,4,5"
        map["ORG_ID"] = getUser()?.ORG_ID.toString()
        // The requested page is one ahead of mPage, so an mPage of 0 asks for page 1, with rows
        // fixed at 20 per page.
        map["page"] = (mPage + 1).toString()
        map["rows"] = 20.toString()

        getData(map, DidiListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as DidiListResult
                fillData(result.rows)
            }

            // Both error callbacks are empty, so a failed request never reaches fillData.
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
}
