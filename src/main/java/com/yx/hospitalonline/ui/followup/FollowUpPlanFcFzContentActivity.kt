/*
 * Shows a revisit plan in four fields: revisit type, department, doctor and check items. The data
 * comes from one of two sources. A non-empty task record id makes taskList fetch the record.
 * Otherwise the CONTENT extra is parsed as JSON into TaskItemDatas. Both paths map revisit type
 * codes "1" to "4" onto the same four labels and fill check items only for codes "3" and "4". The
 * local object uses camel-case fields, while the fetched rows use upper-case names such as
 * REVISIT_TYPE and DEP_NAME.
 */
package com.yx.hospitalonline.ui.followup

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.bean.result.TaskResult
import com.yx.hospitalonline.utils.http.HttpUtils

class FollowUpPlanFcFzContentActivity : BaseActivity() {

    companion object {
        const val TITLE = "TITLE"
        const val CONTENT = "CONTENT"
        const val TASK_RECORD_ID = "TASK_RECORD_ID"
    }

    var mTitle = ""

    /**
     * JSON text of a TaskItemDatas, read only when mTaskRecordId is empty.
     */
    var mContent = ""

    var mTaskRecordId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan_fcfz_content
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        mTitle = intent.getStringExtra(TITLE)
        mContent = intent.getStringExtra(CONTENT)
        mTaskRecordId = intent.getStringExtra(TASK_RECORD_ID)
        // A non-empty record id takes precedence: the fetched record is shown and mContent is
        // ignored.
        if (mTaskRecordId.isNotEmpty()) {
            taskList()
        } else {
            //tv_p1_1 复诊类型
            //tv_p2_2 复诊科室
            //tv_p3_3 重点复查医生
            //tv_p4_4 复查项目
            val bean = Gson().fromJson<TaskItemDatas>(mContent, object : TypeToken<TaskItemDatas>() {}.type)
            // Codes "3" and "4" begin with a hospital check, so only they write check items into
            // tv_p4_4. Codes "1" and "2" leave it as the layout sets it, and an unknown code also
            // leaves tv_p1_1 unset.
            when (bean.revisitType) {
                "1" -> {
                    findViewById<TextView>(R.id.tv_p1_1).text = "直接线上复诊"
                }
                "2" -> findViewById<TextView>(R.id.tv_p1_1).text = "直接到院复诊"
                "3" -> {
                    findViewById<TextView>(R.id.tv_p1_1).text = "先到院检查，并线上复诊"
                    findViewById<TextView>(R.id.tv_p4_4).text = bean.checkItems
                }
                "4" -> {
                    findViewById<TextView>(R.id.tv_p1_1).text = "先到院检查，并院内复诊"
                    findViewById<TextView>(R.id.tv_p4_4).text = bean.checkItems
                }
            }
            // Department and doctor are written for every revisit type, including codes that
            // matched no branch.
            findViewById<TextView>(R.id.tv_p2_2).text = bean.restaffDepName
            findViewById<TextView>(R.id.tv_p3_3).text = bean.restaffName
        }
    }

    /**
     * 获取任务详情
     */
    private fun taskList() {
        val params = HashMap<String, String>()
        params["service"] = "followUpTaskService"
        params["method"] = "taskList"
        // The record id is sent under the key "ID", as in FollowUpPlanContentActivity.
        params["ID"] = mTaskRecordId
        getData(params, TaskResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as TaskResult
                // An empty row list leaves all four fields as the layout defines them.
                if (result.rows.isNotEmpty()) {
                    // Same code-to-label mapping as the local branch, but read from the first
                    // row's upper-case fields; for example REVISIT_TYPE "4" sets the in-hospital
                    // label and copies CHECK_ITEMS into tv_p4_4.
                    when (result.rows[0].REVISIT_TYPE) {
                        "1" -> {
                            findViewById<TextView>(R.id.tv_p1_1).text = "直接线上复诊"
                        }
                        "2" -> findViewById<TextView>(R.id.tv_p1_1).text = "直接到院复诊"
                        "3" -> {
                            findViewById<TextView>(R.id.tv_p1_1).text = "先到院检查，并线上复诊"
                            findViewById<TextView>(R.id.tv_p4_4).text = result.rows[0].CHECK_ITEMS
                        }
                        "4" -> {
                            findViewById<TextView>(R.id.tv_p1_1).text = "先到院检查，并院内复诊"
                            findViewById<TextView>(R.id.tv_p4_4).text = result.rows[0].CHECK_ITEMS
                        }
                    }
                    findViewById<TextView>(R.id.tv_p2_2).text = result.rows[0].DEP_NAME
                    findViewById<TextView>(R.id.tv_p3_3).text = result.rows[0].STAFF_NAME
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }
}
