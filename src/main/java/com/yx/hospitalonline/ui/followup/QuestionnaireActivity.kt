/*
 * Lists the current staff member's collected questionnaires from "questionService". From each row
 * the user can open it in a web page or delete it, and a button goes to the template screen to add
 * one. initEvent reads mAdapter, which only getAdapter assigns, so getAdapter has to run first or
 * the lateinit access throws. Loading starts from onResume rather than initEvent, so the list
 * reloads every time the screen returns to the foreground. Paging sends a 1-based page number with
 * a fixed size of 20.
 */
package com.yx.hospitalonline.ui.followup

import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.StaffCollectListResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap
import com.yx.hospitalonline.utils.startActivity

class QuestionnaireActivity : BaseRecyclerActivity() {
    override fun getLayoutId() = R.layout.activity_my_follow_up_plan
    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>
    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        mAdapter = object : CommonRecyclerAdapter<StaffCollectListBean>(R.layout.item_follow_up_questionnaire) {

            override fun easyConvert(holder: BaseViewHolder, item: StaffCollectListBean) {
                holder.setText(R.id.tv_template_name, item.questionTitle)
                // The name view shows createTime and the separate time view is hidden, because
                // this layout is shared with another list.
                holder.setText(R.id.tv_follow_up_name, item.createTime)
                holder.setGone(R.id.tv_follow_up_time, true)
            }
        }
        return mAdapter
    }

    override fun recyclerViewItemDecorationVisibility() = false

    override fun initEvent() {
        findViewById<Button>(R.id.btn_commit).click {
            startActivity<QuestionnaireTemplateActivity>()
        }
        initTitleBar("我的调查表")
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有调查表")
        mAdapter.addChildClickViewIds(R.id.tv_use, R.id.tv_delete)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as StaffCollectListBean
            when (view.id) {
                R.id.tv_use -> {
                    // questionId is spliced in as a bare JSON value inside the query parameter,
                    // with no URL encoding.
                    val url = "https://hospital.example/hlwyyweb/#/pages/follow-up/followUpPlan/APPquestionnaire?query={\"id\":" + item.questionId + "}"
                    SCWebViewActivity.startWebActivity(mActivity, url = url)
                }
                // Deleting uses the collect record's id, while opening uses questionId; the two
                // are different identifiers.
                R.id.tv_delete -> deleteStaffCollect(item.id.toString(), position)
            }
        }
        findViewById<Button>(R.id.btn_commit).text = "添加调查表"
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first display, so this is both the initial load and the refresh
        // after returning from the template or web screen.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        getStaffCollectList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getStaffCollectList()
    }

    private fun getStaffCollectList() {
        val map = HashMap<String, String>()
        map["service"] = "questionService"
        map["method"] = "getStaffCollectList"
        map["collectType"] = "2"
        map["questionPublicStatus"] = "1"
        map["staffId"] = getUser()?.STAFF_ID.toString()
        // The server pages from 1, so an mPage of 0 is sent as "1", and 1 as "2".
        map["page"] = mPage.plus(1).toString()
        // The page size is fixed here and does not follow mNormalCount, unlike the phrase list.
        map["rows"] = 20.toString()
        getData(map, StaffCollectListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as StaffCollectListResult).rows
                fillData(list)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun deleteStaffCollect(s: String, position: Int) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "questionService"
        map["method"] = "deleteStaffCollect"
        map["id"] = s
        map["staffId"] = getUser()?.STAFF_ID.toString()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                // This removes the row by the position captured at click time; the list is not
                // refetched.
                mAdapter.remove(position)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }
}
