/*
 * Lists the current staff member's teams and opens a team's detail screen on tap. afterCreate is
 * empty, so initEvent does all the setup in order: the RecyclerView with its adapter and empty
 * view, then the title, then the item click listener, and finally the network request. The
 * request's rows replace the adapter's list.
 */
package com.yx.hospitalonline.ui.message

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TeamAllBean
import com.yx.hospitalonline.bean.result.TeamAllListResult
import com.yx.hospitalonline.ui.followup.MyGroupDetailActivity
import com.yx.hospitalonline.ui.message.adapter.MyGroupAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivityWithExtra
import com.yx.hospitalonline.view.TJEmptyView
import kotlinx.android.synthetic.main.activity_choose_group_member_layout.*

class MyGroupActivity : BaseActivity() {

    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }

    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        rv_list.isNestedScrollingEnabled = false
        // Sets the placeholder image and text for when the adapter has no items; since the error
        // handlers do nothing, a failed request leaves the list empty.
        mAdapter.setEmptyView(TJEmptyView(mActivity, null).apply {
            setEmptyImage(R.drawable.ic_no_follow_up_plan)
            setEmptyContent("您目前暂无团队")
        })
    }

    // The lazy delegate gives initRv, the click listener and the request callback the same adapter
    // instance.
    private val mAdapter: MyGroupAdapter by lazy {
        MyGroupAdapter()
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_group_member_layout

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        initRv()
        initTitleBar("我的团队")
        setRightTitleVisib(false)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as TeamAllBean
            startActivityWithExtra<MyGroupDetailActivity>(Pair("DATA",item))
        }
        getTeamAllList()
    }

    private fun getTeamAllList() {
        val map = HashMap<String?, String?>().apply {
            put("service", "kangfuService")
            put("method", "getTeamAllList")
            put("publicStatus", "1")
            // If getUser() returns null, STAFF_ID.toString() sends the text "null" as staffId.
            put("staffId", getUser()?.STAFF_ID.toString())
        }
        getData( map, TeamAllListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // This cast relies on getData producing the TeamAllListResult class passed to it
                // above.
                val result = successResult as TeamAllListResult
                mAdapter.setList(result.rows)
            }

            // Both error overloads are empty, so a failure shows nothing and leaves the list
            // unchanged.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

}
