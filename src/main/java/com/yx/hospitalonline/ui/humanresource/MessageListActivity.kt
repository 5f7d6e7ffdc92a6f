/*
 * Lists system messages for the signed-in user from the diDiHuShiService getNotifList call, page
 * by page, and opens InteractionDetailActivity for a tapped message. It follows the same flow as
 * HumanResourcesActivity: initEvent wires the empty view, title and click. onResume, onRefresh and
 * onLoadMore each call getList, whose rows go to fillData.
 */
package com.yx.hospitalonline.ui.humanresource

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.NotifListBean
import com.yx.hospitalonline.bean.result.NotifListResult
import com.yx.hospitalonline.ui.humanresource.adapter.MessageListAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.view.TJEmptyView

class MessageListActivity : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MessageListAdapter()
    }

    private fun initRv() {
        val vEmptyView = TJEmptyView(mActivity, null)
        vEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        vEmptyView.setEmptyContent("暂无消息")
        mBaseQuickAdapter.setEmptyView(vEmptyView)
    }

    override fun initEvent() {
        initRv()
        initTitleBar("系统消息")
        setRightTitleVisib(false)

        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as NotifListBean
            // The detail screen receives the message's SRCID, not an ID of the message itself,
            // under the key "ID".
            startActivity<InteractionDetailActivity>("ID" to bean.SRCID)
        }

    }

    override fun onResume() {
        super.onResume()
        // Refetches on every return to the foreground, including coming back from the detail
        // screen.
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
        map["method"] = "getNotifList"
        // Filters by the user's USER_ID rather than by organisation, unlike the list in
        // HumanResourcesActivity.
        map["staffUserId"] = getUser()?.USER_ID.toString()
        // Page numbers are sent as mPage + 1, so an mPage of 0 asks for page 1, at 20 rows per
        // page.
        map["page"] = (mPage + 1).toString()
        map["rows"] = 20.toString()

        getData(map, NotifListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as NotifListResult
                fillData(result.rows)
            }

            // Failures are not handled here, and no rows are passed to fillData.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hr_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
