/*
 * Shows a searchable, paged list of questionnaire templates and lets the user tick several of them
 * and submit them together as collected items. Two header tabs set mType, which getQuestionList
 * turns into a srcCode filter. A tab switch, a search and the first load all go through onRefresh,
 * and onLoadMore fetches further pages. Ticks are stored on each QuestionBean's checkStatus.
 * rightClick collects the ticked beans into one addStaffCollect request, and on success returns
 * RESULT_OK and closes. Paging fields, getData and fillData come from BaseRecyclerActivity.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.info.StaffCollectBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.QuestionBean
import com.yx.hospitalonline.bean.result.QuestionListResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.followup.adapter.QuestionnaireTemplateAdapter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.http.HttpUtils

class QuestionnaireTemplateActivity : BaseRecyclerActivity() {

    /**
     * Tab selector: setTitleClick sets 1 for the left tab and 2 for the right. The starting value
     * 1 means the first load filters as the left tab.
     */
    var mType: Int = 1

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return QuestionnaireTemplateAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_question_template_layout
    }

    override fun initEvent() {
        findViewById<EditText>(R.id.edit_search).hint = "请输入标题或关键词"
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                val searchText =
                    findViewById<EditText>(R.id.edit_search).text.toString()
                // Empty text is refused with a toast. Whitespace-only text passes this check but
                // is trimmed to an empty name when the query is built.
                if (searchText.isEmpty()) {
                    toast("请输入标题或关键词")
                } else {
                    onRefresh()
                    closeSoftInput()
                }
            }
        })

        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("暂无数据")

        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_item_check, R.id.ll_check -> {
                    val item = adapter.getItem(position) as QuestionBean
                    // The tick lives on the bean itself, so rightClick can read it later.
                    // notifyDataSetChanged redraws every row so the check icon follows the flag.
                    item.checkStatus = !item.checkStatus
                    mBaseQuickAdapter.notifyDataSetChanged()

                }
                R.id.tv_preview -> {
                    val item = adapter.getItem(position) as QuestionBean
                    // The preview page receives the template id inside a JSON query parameter.
                    SCWebViewActivity.startDCBActivity(
                        mActivity, url = "https://hospital.example/web/#/pages/follow-up/followUpPlan/APPquestionnaire?query={\"id\":${item.id}}"
                    )
                }
            }
        }


        findViewById<RelativeLayout>(R.id.rl_left).click { setTitleClick(true) }

        findViewById<RelativeLayout>(R.id.rl_right).click { setTitleClick(false) }

        // Runs the first load only after all listeners are attached.
        onRefresh()
    }

    private fun getQuestionList() {
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "questionService"
        hashMap["method"] = "getQuestionList"
        hashMap["name"] = findViewById<EditText>(R.id.edit_search).text.toString().trim()
        // The mapping is inverted: mType 1 sends srcCode "2" and mType 2 sends "1". Any other
        // value sends no srcCode.
        when (mType) {
            1 -> {
                hashMap["srcCode"] = "2"
            }
            2 -> {
                hashMap["srcCode"] = "1"
            }
        }
        hashMap["orgId"] = getUser()?.ORG_ID.toString()

        // Requests a window one page wide. For example, with mNormalCount 10 and mPage 2, MIN_ROWS
        // is 20 and MAX_ROWS is 30.
        hashMap["MIN_ROWS"] = (mPage * mNormalCount).toString()
        hashMap["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        getData(hashMap, QuestionListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as QuestionListResult
                fillData(result.rows)
            }

            // Both error callbacks are empty, so a failed load changes nothing here.
            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Underlines and colours the chosen tab green, greys out the other, records the choice in
     * mType, and reloads.
     */
    private fun setTitleClick(isLeft: Boolean) {
        if (isLeft) {
            findViewById<View>(R.id.v_line_left).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line_right).visibility = View.GONE
            findViewById<TextView>(R.id.tv_left).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorGreen
                )
            )
            findViewById<TextView>(R.id.tv_right).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ss_setting_item_value
                )
            )
            mType = 1
        } else {
            findViewById<View>(R.id.v_line_left).visibility = View.GONE
            findViewById<View>(R.id.v_line_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_left).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ss_setting_item_value
                )
            )
            findViewById<TextView>(R.id.tv_right).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorGreen
                )
            )
            mType = 2
        }
        // The reload is needed because the current rows belong to the previous srcCode.
        onRefresh()
    }

    override fun rightClick() {
        super.rightClick()
        val hashMap = HashMap<String, Any>()
        val staffCollectList = ArrayList<StaffCollectBean>()
        hashMap["service"] = "questionService"
        hashMap["method"] = "addStaffCollect"
        // Only rows already loaded into the adapter can be ticked, so the scan covers just those.
        mBaseQuickAdapter.data.forEach {
            val questionBean = it as QuestionBean
            if (questionBean.checkStatus) {
                val staffCollectBean = StaffCollectBean()
                staffCollectBean.collectType="2"
                staffCollectBean.questionId=questionBean.id
                // Each selection is sent with collectType "2", the template id and the current
                // user's staff id.
                staffCollectBean.staffId=getUser()?.STAFF_ID.toString()

                staffCollectList.add(staffCollectBean)
            }
        }

        // With nothing ticked, no request is sent.
        if (staffCollectList.isEmpty()){
            toast("请选择一个模板")
            return
        }

        // The request carries a read-only copy of the gathered beans.
        hashMap["data"]=staffCollectList.toList()
        getData(hashMap, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("添加成功")
                // RESULT_OK tells the calling screen that templates were added, before back()
                // closes this one.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    override fun onRefresh() {
        // The base class runs first so the paging state is updated before getQuestionList reads
        // mPage.
        super.onRefresh()
        getQuestionList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getQuestionList()
    }

}
