/*
 * Lets the user browse a searchable, paged library of article templates in two tabs, tick any
 * number of them, and add the ticked ones to their own collection. setTitleClick switches mType
 * between 1 and 2 and reloads the list. getEducation turns mType, the search text and the page
 * into request parameters and passes the returned rows to fillData. Ticking a row flips
 * checkStatus on its EducationBean. rightClick then gathers every ticked bean among the loaded
 * rows into StaffCollectBean records and posts them in one addStaffCollect call. On success the
 * screen returns RESULT_OK, which MyArticleActivity uses to reload its list.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.StaffCollectBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.EducationBean
import com.yx.hospitalonline.bean.result.EducationListResult
import com.yx.hospitalonline.ui.followup.adapter.MyArticleTemplateAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.startActivity
import kotlinx.android.synthetic.main.activity_follow_up_question_template_layout.*

/**
 * 文章模板库
 */
class MyArticleTemplateActivity : BaseRecyclerActivity() {

    /**
     * 获取适配器
     *
     * @return 适配器
     */
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MyArticleTemplateAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_question_template_layout
    }

    override fun initEvent() {
        initTitleBar("文章模板库")
        edit_search.hint = "请输入标题或关键词"
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                // An empty search box only shows a hint toast and leaves the current list
                // unchanged.
                if (edit_search.text.toString().isEmpty()) {
                    toast("请输入标题或关键词")
                } else {
                    // Reloads with the new search text, then hides the keyboard.
                    onRefresh()
                    closeSoftInput()
                }
            }
        })
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("暂无数据")
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, v, position ->
            val bean=adapter.getItem(position) as EducationBean
            when (v.id) {
                R.id.iv_item_check, R.id.ll_check -> {
                    // The tick state is stored on the bean in the adapter's data, which is where
                    // rightClick later reads it.
                    bean.checkStatus = !bean.checkStatus
                    // Redraws the whole list so the toggled check icon appears.
                    mBaseQuickAdapter.notifyDataSetChanged()
                }
                R.id.tv_info -> {
                    startActivity<FollowUpPlanArticleContentActivity>("ARTICLE_ID" to bean.id)
                }
            }
        }
        rl_left.click { setTitleClick(true) }
        rl_right.click { setTitleClick(false) }
        onRefresh()
    }

    /**
     * 获取数据
     */
    private fun getEducation() {
        val map = HashMap<String, String>()
        map["service"] = "educationService"
        map["method"] = "getEducation"
        // Tab 1 filters by srcCode "2" and the user's ORG_ID, and tab 2 by srcCode "1" with orgId
        // "0". Any other mType sends neither key.
        when (mType) {
            1 -> {
                map["srcCode"] = "2"
                map["orgId"] = getUser()?.ORG_ID.toString()
            }
            2 -> {
                map["srcCode"] = "1"
                map["orgId"] = "0"
            }
        }
        map["publicStatus"] = "1"
        map["verifyStatus"] = "2"
        // The text is trimmed, so leading or trailing spaces are not sent in the title filter.
        map["title"] = edit_search.text.toString().trim()
        map["page"] = (mPage + 1).toString()
        getData(map, EducationListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                (successResult as EducationListResult).rows.let { fillData(it) }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    // Starts at 1, matching the left tab, so the first load before any tab tap queries the left
    // list.
    var mType = 1

    /**
     * 切换左右标签并刷新列表
     */
    private fun setTitleClick(status: Boolean) {
        // true selects the left tab (mType 1) and false the right tab (mType 2). The underline and
        // highlight color move to the chosen tab before the reload.
        if (status) {
            v_line_left.visibility = View.VISIBLE
            v_line_right.visibility = View.GONE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            mType = 1
        } else {
            v_line_left.visibility = View.GONE
            v_line_right.visibility = View.VISIBLE
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.ss_setting_item_value))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            mType = 2
        }
        // Reloads so the list matches the tab just chosen.
        onRefresh()
    }

    override fun rightClick() {
        super.rightClick()
        val map = HashMap<String, Any>()
        val mArticleList = ArrayList<StaffCollectBean>()
        map["service"] = "questionService"
        map["method"] = "addStaffCollect"
        // Scans every row currently loaded into the adapter, so ticks made on any loaded page are
        // collected.
        for (item in mBaseQuickAdapter.data) {
            val bean = item as EducationBean
            if (bean.checkStatus) {
                val collectBean = StaffCollectBean()
                // collectType "1" is the same value MyArticleActivity queries, so the added
                // articles show up there.
                collectBean.collectType = "1"
                collectBean.articleId = bean.id
                collectBean.staffId = getUser()?.STAFF_ID.toString()
                mArticleList.add(collectBean)
            }
        }
        // Nothing is sent when no template is ticked; a toast asks the user to pick one.
        if (mArticleList.isEmpty()) {
            toast("请选择一个模板")
            return
        }
        // toList() copies the collected records into a new read-only list, which is sent under
        // "data".
        map["data"] = mArticleList.toList()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                toast("添加成功")
                // RESULT_OK tells MyArticleActivity, which started this screen with request code
                // 200, to refresh its list.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }
        })
    }

    override fun onRefresh() {
        super.onRefresh()
        getEducation()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getEducation()
    }

}
