/*
 * Shows the signed-in staff member's follow-up plans as a paged list and lets them add, open or
 * delete plans. The base recycler activity drives paging: onRefresh and onLoadMore both call
 * findStaffSfPlanList, which sends the next page number and passes the rows to fillData. A button
 * opens a two-choice popup that starts either the create screen or the template library. Those
 * screens and the detail screen are all started with request code 200. A RESULT_OK answer to that
 * code reloads the list from the start.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffSfPlanListBean
import com.yx.hospitalonline.bean.result.StaffSfPlanListResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import java.util.HashMap

class MyFollowupPlanActivity : BaseRecyclerActivity() {

    /**
     * Holds the popup's labels, copied from mList in initEvent.
     */
    private val mData = mutableListOf<String>()
    private val mList by lazy { resources.getStringArray(R.array.create_follow_up_pop) }
    private val mPopView by lazy { CommonBtnPopView(mActivity) }
    /**
     * Assigned in getAdapter. initEvent uses it, so getAdapter must run first, or the lateinit
     * access throws.
     */
    lateinit var mAdapter: CommonRecyclerAdapter<StaffSfPlanListBean>

    override fun getLayoutId() = R.layout.activity_my_follow_up_plan

    override fun getAdapter(): BaseQuickAdapter<StaffSfPlanListBean, *> {
        mAdapter = object : CommonRecyclerAdapter<StaffSfPlanListBean>(R.layout.item_my_follow_up_plan_layout) {
            override fun easyConvert(holder: BaseViewHolder, item: StaffSfPlanListBean) {
                holder.setText(R.id.tv_title, item.TITLE)
                holder.setText(R.id.tv_tag, item.TYPE_NAME)
                // Shows the plan's follow-up count inside a fixed Chinese label, for example SFCNT
                // 3 gives "随访次数：3次".
                holder.setText(R.id.tv_content, "随访次数：" + item.SFCNT + "次")
            }
        }
        return mAdapter
    }

    override fun initEvent() {

        for (i in mList) {
            mData.add(i)
        }
        findViewById<Button>(R.id.btn_commit).click {
            mPopView.addData(mData)
            mPopView.showPopupWindow()
            mPopView.setPopItemClick { _, _, position ->
                when (position) {
                    0 -> {
                        startActivityForResult(Intent(this, CreateFollowUpPlanActivity::class.java), 200)
                        mPopView.dismiss()
                    }
                    1 -> {
                        startActivityForResult(Intent(this, FollowupPlanTemplateLibraryActivity::class.java), 200)
                        mPopView.dismiss()
                    }
                }
            }
        }

        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有随访计划")
        // Only the see text and the delete icon report child clicks. Any other view in the row is
        // ignored by the when below.
        mAdapter.addChildClickViewIds(R.id.tv_see, R.id.iv_delete)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as StaffSfPlanListBean
            when (view.id) {
                R.id.tv_see -> {
                    startActivityForResult(Intent(this, FollowupPlanDetailActivity::class.java).putExtras(arrayOf("staffsf_plan" to item).toBundle()), 200)
                }
                R.id.iv_delete -> {
                    // The position is taken at click time, and the same index is later removed
                    // from the adapter once the server confirms the delete.
                    deleteSpPlan(item.ID.toString(), position)
                }
            }
        }
        onRefresh()
    }


    override fun onRefresh() {
        super.onRefresh()
        findStaffSfPlanList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findStaffSfPlanList()
    }

    /**
     * 获取随访计划列表
     */
    private fun findStaffSfPlanList() {
        val map = HashMap<String, String>()
        map["service"] = "followUpPlanService"
        map["method"] = "findStaffSfPlanList"
        val user = getUser()
        // If no user is stored, the null-safe call gives null, and toString turns that into the
        // text "null".
        map["staffId"] = user?.STAFF_ID.toString()
        // Asks for the page after mPage, so the page count is kept by the base class.
        map["page"] = (mPage + 1).toString()
        getData(map, StaffSfPlanListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                successResult as StaffSfPlanListResult
                val rows = successResult.rows
                fillData(rows)
            }

            // Both error callbacks do nothing, so a failed load leaves the list as it was.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun deleteSpPlan(id: String, position: Int) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "followUpPlanService"
        map["method"] = "deleteSpPlan"
        map["id"] = id
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {

                toast("删除成功")
                // Removes the row locally instead of reloading, so the rest of the list keeps its
                // scroll position.
                mAdapter.remove(position)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }


    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to request code 200. This covers create, template and detail screens alike.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }


}
