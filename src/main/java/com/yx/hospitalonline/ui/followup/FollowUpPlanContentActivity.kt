/*
 * Shows a follow-up task's title and plain text content taken from intent extras. When the title
 * equals the care-reminder title, taskList fetches the task record. If that record's first row has
 * CARE_FEEDBACK "1", tv_fk is made visible and getTaskRecordFeedback fetches and writes the
 * patient's feedback into it. The two requests are chained: the feedback request starts only from
 * inside the task request's success callback.
 */
package com.yx.hospitalonline.ui.followup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TaskRecordFeedbackResult
import com.yx.hospitalonline.bean.result.TaskResult
import com.yx.hospitalonline.utils.http.HttpUtils

class FollowUpPlanContentActivity : BaseActivity() {

    companion object {
        const val TITLE = "TITLE"
        const val CONTENT = "CONTENT"
        const val TASK_RECORD_ID = "TASK_RECORD_ID"
    }

    var mTitle = ""

    var mContent = ""

    /**
     * Record id from the TASK_RECORD_ID extra; sent as "ID" by taskList and as "taskRecordId" by
     * getTaskRecordFeedback.
     */
    var mTaskRecordId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan_content
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        mTitle = intent.getStringExtra(TITLE)
        mContent = intent.getStringExtra(CONTENT)
        mTaskRecordId = intent.getStringExtra(TASK_RECORD_ID)
        initTitleBar(mTitle)
        findViewById<TextView>(R.id.tv_content).text = mContent
        // Only this exact title starts the task lookup; for any other title tv_fk keeps whatever
        // state the layout gives it and no request is made.
        if (mTitle == "关心提醒") {
            taskList()
        }
    }

    /**
     * 获取反馈内容
     */
    private fun getTaskRecordFeedback() {
        // The loading indicator shown here is dismissed at the start of onSuccess, before tv_fk is
        // written.
        showLoading()
        val params = HashMap<String, String>()
        params["method"] = "getTaskRecordFeedback"
        params["taskRecordId"] = mTaskRecordId
        params["service"] = "followUpTaskService"
        getData(params, TaskRecordFeedbackResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as TaskRecordFeedbackResult
                val bean = result.feedback
                dismissLoading()
                // A null or empty feedbackContent shows the placeholder text; otherwise the
                // content is appended after the feedback label.
                if (bean.feedbackContent.isNullOrEmpty()){
                    findViewById<TextView>(R.id.tv_fk).text = "患者反馈：暂未反馈"
                }else{
                    findViewById<TextView>(R.id.tv_fk).text = "患者反馈：${bean.feedbackContent}"
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 获取任务详情，需要反馈时显示反馈内容
     */
    private fun taskList() {
        val params = HashMap<String, String>()
        params["service"] = "followUpTaskService"
        params["method"] = "taskList"
        // The record id travels under the key "ID" here, unlike the "taskRecordId" key of the
        // feedback request.
        params["ID"] = mTaskRecordId
        getData(params, TaskResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as TaskResult
                if (result.rows.isNotEmpty()) {
                    // Feedback is shown only when the first row marks CARE_FEEDBACK as "1"; any
                    // other value, or no rows at all, leaves tv_fk untouched and skips the second
                    // request.
                    if (result.rows[0].CARE_FEEDBACK == "1") {
                        findViewById<TextView>(R.id.tv_fk).visibility = View.VISIBLE
                        getTaskRecordFeedback()
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }
}
