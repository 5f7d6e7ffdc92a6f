/*
 * Shows a paged list of the current staff member's collected articles, lets the user tick any of
 * them, and returns the ticked ones to the caller. Each page is fetched by getStaffCollectList on
 * refresh or load-more and handed to fillData. The tick state lives on each StaffCollectListBean
 * and is flipped by the check icon, while tapping the row opens the article itself. The bottom
 * button opens MyArticleTemplateActivity, and a successful return from it reloads the list. On
 * confirm, rightClick turns every ticked bean into a TaskItemDatas and returns them as
 * "selectList".
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.StaffCollectListResult
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_follow_up_plan.*
import java.util.ArrayList

/**
 * 选择文章
 */
class ChooseArticleActivity : BaseRecyclerActivity() {


    private var mBnList = ArrayList<TaskItemDatas>()

    private var mIdsList = ArrayList<String>()

    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>

    var mTargetId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan
    }

    /**
     * Keeps the adapter in mAdapter as well as returning it, so the click handler and rightClick
     * can reach its data.
     */
    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        mAdapter = object : CommonRecyclerAdapter<StaffCollectListBean>(
            R.layout.item_follow_up_choose_article
        ) {
            override fun easyConvert(holder: BaseViewHolder, item: StaffCollectListBean) {
                holder.setText(R.id.tv_follow_up_plan_art_title, item.articleTitle)
                holder.setText(
                    R.id.tv_follow_up_plan_time,
                    item.createTime
                )
                // Both branches set the icon because row views are recycled; setting only one
                // state would leave a stale icon from an earlier row.
                if (!item.checkStatus) {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)
                } else {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_checked)
                }

                // Hides the divider only on the last row, e.g. with 5 items the row at position 4;
                // the else branch restores it on recycled views.
                if (holder.adapterPosition == data.size -1){
                    holder.setVisible(R.id.rtv_line,false)
                }else{
                    holder.setVisible(R.id.rtv_line,true)
                }

                holder.setGone(R.id.iv_follow_up_plan_edit,true)
            }
        }

        return mAdapter
    }

    override fun initEvent() {
        initTitleBar("选择文章", "完成")
        btn_commit.text = "添加文章"

        btn_commit.click {
            startActivityForResult(Intent(this, MyArticleTemplateActivity::class.java), 200)
        }
        btn_commit.visibility = View.VISIBLE

        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有文章")

        mTargetId = intent.getStringExtra(FollowupPlanActivity.TARGET_ID)

        mBaseQuickAdapter.addChildClickViewIds(R.id.rl_follow_up_plan_item, R.id.iv_cb)
        // Only the row area and the check icon are registered as child-click views just above, so
        // only these two ids reach this handler.
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as StaffCollectListBean
            when (view.id) {
                R.id.rl_follow_up_plan_item -> {
                    startActivity<FollowUpPlanArticleContentActivity>(
                        "ARTICLE_ID" to bean.articleId

                    )
                }

                R.id.iv_cb -> {
                    // Flipping the flag on the bean keeps the selection in the data list, which
                    // rightClick later scans; the full rebind redraws the icon.
                    bean.checkStatus = !bean.checkStatus
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        onRefresh()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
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
        val params = HashMap<String, String>()
        params["service"] = "questionService"
        params["method"] = "getStaffCollectList"
        params["collectType"] = "1"
        params["articlePublicStatus"] = "1"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        // The server page is one past mPage, so with mPage at 0 the request asks for page 1, 20
        // rows at a time.
        params["page"] = (mPage + 1).toString()
        params["rows"] = "20"


        getData(params, StaffCollectListResult::class.java, object : HttpUtils.onNetworkListener {
            // Both error callbacks do nothing, so a failed request never reaches fillData and
            // leaves the list as it was.
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResult: BaseResult<*>) {
                fillData((successResult as StaffCollectListResult).rows)
            }

        })

    }

    override fun rightClick() {
        super.rightClick()

        // Cleared first so that pressing confirm again does not append duplicates.
        mBnList.clear()
        mIdsList.clear()

        // Only rows already loaded into the adapter can be returned, since the ticks live on those
        // beans.
        for (bean in mAdapter.data){
            if (bean.checkStatus){
                val datas = TaskItemDatas()
                // Article entries are tagged itemType "1", while the revisit screen builds entries
                // tagged "4".
                datas.itemType = "1"
                datas.articleTitle = bean.articleTitle
                datas.chooseId = bean.articleId

                mBnList.add(datas)
                mIdsList.add(bean.articleId.toString())
            }
        }

        // With nothing checked, an empty list is still returned with RESULT_OK.
        intent.putExtra("selectList", mBnList)
        // The result is the activity's own launch intent, so the caller gets back its original
        // extras plus "selectList".
        setResult(Activity.RESULT_OK,intent)
        back()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Request code 200 is the one used by the add-article button, so only a successful return
        // from that screen triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }

    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }


}
