/*
 * Shows the signed-in staff member's collected articles as a paged list and lets them open or
 * delete each one. Refresh and load-more both call getStaffCollectList. That method sends the next
 * page number and hands the returned rows to fillData. The delete link posts deleteStaffCollect
 * and, on success, drops that row from mAdapter. The info link opens the article by its articleId.
 * The add button starts MyArticleTemplateActivity with request code 200, and a RESULT_OK reply for
 * that code reloads the list through onRefresh.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.StaffCollectListResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import kotlinx.android.synthetic.main.activity_my_follow_up_plan.*

/**
 * 我的文章列表
 */
class MyArticleActivity : BaseRecyclerActivity() {

    /**
     * 获取适配器
     *
     * @return 适配器
     */
    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        // The adapter is kept in mAdapter so deleteStaffCollect can remove rows from it after the
        // server confirms a delete.
        mAdapter = object : CommonRecyclerAdapter<StaffCollectListBean>(R.layout.item_follow_up_questionnaire) {
            override fun easyConvert(holder: BaseViewHolder, item: StaffCollectListBean) {
                holder.setText(R.id.tv_title, item.articleTitle)
                holder.setText(R.id.tv_time, item.createTime)
                // The read count is shown with a suffix, so a readCount of 5 renders as "5已读".
                holder.setText(R.id.tv_read_status, "${item.readCount}已读")
            }
        }
        return mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_follow_up_plan
    }

    // Because this is lateinit, getAdapter must assign it before any delete succeeds, or reading
    // it throws UninitializedPropertyAccessException.
    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>

    override fun initEvent() {
        btn_commit.click { startActivityForResult<MyArticleTemplateActivity>(200) }
        initTitleBar("我的文章")
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有文章")
        // Only these two child views raise the child-click callback below, so taps elsewhere on a
        // row do nothing here.
        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_info,R.id.tv_delete)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as StaffCollectListBean
            when(view.id){
                R.id.tv_delete->{
                    // The row's id names the collection record to delete on the server, and
                    // position is kept so the same row can be removed locally afterwards.
                    deleteStaffCollect(bean.id.toString(),position)
                }
                R.id.tv_info->{
                    startActivity<FollowUpPlanArticleContentActivity>("ARTICLE_ID" to bean.articleId)
                }
            }
        }
        btn_commit.text="添加文章"
        // Loads the list as soon as the screen is set up.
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

    /**
     * 获取数据
     */
    private fun getStaffCollectList() {
        val map = HashMap<String, String>()
        map["service"] = "questionService"
        map["method"] = "getStaffCollectList"
        // collectType "1" is the same value MyArticleTemplateActivity writes when adding articles,
        // so templates added there appear in this list.
        map["collectType"] = "1"
        map["articlePublicStatus"] = "1"
        // If getUser() returns null, the safe call yields null and toString() sends the text
        // "null".
        map["staffId"] = getUser()?.STAFF_ID.toString()
        // The page is sent one above mPage, so an mPage of 0 requests page "1".
        map["page"] = (mPage + 1).toString()
        map["rows"] = "20"
        getData(map, StaffCollectListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                (successResult as StaffCollectListResult).rows.let { fillData(it) }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    /**
     * 删除
     */
    private fun deleteStaffCollect(id:String,position: Int) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "questionService"
        map["method"] = "deleteStaffCollect"
        map["id"] = id
        map["staffId"] = getUser()?.STAFF_ID.toString()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("删除成功")
                // Removes the row at the position captured at click time, without reloading the
                // list from the server.
                mAdapter.remove(position)
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the screen started by the add button (request code 200) reports
        // RESULT_OK, which the template screen does after a successful add.
        if (resultCode == Activity.RESULT_OK&&requestCode==200)onRefresh()
    }

    override fun recyclerViewItemDecorationVisibility() = false
}
