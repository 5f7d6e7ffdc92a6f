/*
 * Lists follow-up tasks fetched page by page from the `taskList` method of `followUpTaskService`,
 * filtered by staff ID, task types 1 to 4 and statuses 3, 5, 6 and 7. The adapter turns each
 * task's type, revisit type and status codes into Chinese labels, and the item click listener
 * reads the same type codes to choose which detail screen to open. `onResume` calls `onRefresh`,
 * and both `onRefresh` and `onLoadMore` call `taskList`. `taskList` either hands the returned rows
 * to `fillData` or swaps the list for an empty-content view. Four header text views open related
 * list screens.
 */
package com.yx.hospitalonline.ui.followup

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.TaskBean
import com.yx.hospitalonline.bean.result.TaskDetailBean
import com.yx.hospitalonline.bean.result.TaskResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils

class FollowUpCenterActivity : BaseRecyclerActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_center
    }

    /**
     * Returning false asks the base class not to add a divider decoration between task rows.
     */
    override fun recyclerViewItemDecorationVisibility() = false

    /**
     * `initEvent` reads this adapter, so `getAdapter` must have run before `initEvent`; otherwise
     * the lateinit access throws `UninitializedPropertyAccessException`.
     */
    lateinit var mAdapter: CommonRecyclerAdapter<TaskBean>

    @SuppressLint("SetTextI18n")
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        // The anonymous adapter binds one `TaskBean` per row of `item_follow_up_center_layout`;
        // the row's text comes only from `easyConvert`.
        mAdapter = object : CommonRecyclerAdapter<TaskBean>(R.layout.item_follow_up_center_layout) {
            init {
                // This registers the row root for BaseQuickAdapter's child-click events; row taps
                // are handled by the item click listener set in `initEvent`.
                addChildClickViewIds(R.id.rl_root)
            }

            override fun easyConvert(holder: BaseViewHolder, item: TaskBean) {
                holder.setText(R.id.tv_ny, item.CREATE_TIME)
                 item.DETAIL?.let {
                    val taskDetail: TaskDetailBean =
                        Gson().fromJson(it, object : TypeToken<TaskDetailBean>() {}.type)
                }
                holder.setText(R.id.tv_name, item.NAME)
                // `TASK_TYPE` picks both the type label and which field fills `tv_content`:
                // article title for 1, question title for 2, care content for 3 and a revisit
                // description for 4. A null or unknown type sets neither view, so a recycled row
                // keeps its earlier text.
                item.TASK_TYPE?.let {
                    when (it) {
                        "1" -> {
                            holder.setText(R.id.tv_type, "患教文章")
                            holder.setText(R.id.tv_content, item.ARTICLE_TITLE)
                        }
                        "2" -> {
                            holder.setText(R.id.tv_type, "调查表")
                            holder.setText(R.id.tv_content, item.QUESTION_TITLE)
                        }
                        "3" -> {
                            holder.setText(R.id.tv_type, "关心提醒")
                            holder.setText(R.id.tv_content, item.CARE_CONTENT)
                        }
                        "4" -> {
                            holder.setText(R.id.tv_type, "复查复诊")
                            // For type 4 the content line comes from `REVISIT_TYPE` rather than a
                            // task field. For example, `REVISIT_TYPE` "3" shows the fixed text for
                            // hospital check plus online revisit.
                            item.REVISIT_TYPE?.let { type ->
                                when (type) {
                                    "1" -> {
                                        holder.setText(R.id.tv_content, "直接线上复诊")
                                    }
                                    "2" -> {
                                        holder.setText(R.id.tv_content, "直接到院复诊")
                                    }
                                    "3" -> {
                                        holder.setText(R.id.tv_content, "先到院检查，并线上复诊")
                                    }
                                    "4" -> {
                                        holder.setText(R.id.tv_content, "先到院检查，并院内复诊")
                                    }
                                    else -> {}
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // Maps the status codes "0" to "9" onto fixed labels; any other code or a null
                // status leaves `tv_status` untouched.
                item.TASK_STATUS?.let {
                    when (it) {
                        "0" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已发放"
                            )
                        }
                        "1" -> {
                            holder.setText(
                                R.id.tv_status,
                                "执行中"
                            )
                        }
                        "2" -> {
                            holder.setText(
                                R.id.tv_status,
                                "未阅读"
                            )
                        }
                        "3" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已阅读"
                            )
                        }
                        "4" -> {
                            holder.setText(
                                R.id.tv_status,
                                "未填写"
                            )
                        }
                        "5" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已填写"
                            )
                        }
                        "6" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已回复"
                            )
                        }
                        "7" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已综评"
                            )
                        }
                        "8" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已完成"
                            )
                        }
                        "9" -> {
                            holder.setText(
                                R.id.tv_status,
                                "已过期"
                            )
                        }
                        else -> {}
                    }
                }
            }
        }
        return mAdapter
    }

    override fun initEvent() {
        // Routes a tap by the same `TASK_TYPE` codes the adapter uses to label rows. Rows with a
        // null or unknown type do nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as TaskBean
            item.TASK_TYPE?.let {
                when (it) {
                    "1" -> {
                        // Article tasks pass only `ARTICLE_ID`, so the article screen loads its
                        // content from that ID.
                        startActivity<FollowUpPlanArticleContentActivity>(
                            "ARTICLE_ID" to item.ARTICLE_ID
                        )
                    }
                    "2" -> {
                        // Questionnaire tasks open the web view with the task ID and question ID,
                        // both as arguments and inside the JSON query embedded in the page
                        // address.
                        SCWebViewActivity.startDCBActivity(
                            this, item.ID.toString(), item.QUESTION_ID.toString(),
                            url = "https://hospital.example/hlwyyweb/#/pages/follow-up/followUpPlan/APPechoAnswers?query={\"id\":${item.QUESTION_ID},\"taskId\":\"${item.ID}\"}"
                        )
                    }
                    "3" -> {
                        // Care reminders pass the already loaded `CARE_CONTENT` text together with
                        // the task record ID.
                        startActivity<FollowUpPlanContentActivity>(
                            "TITLE" to "关心提醒",
                            "TASK_RECORD_ID" to item.ID,
                            "CONTENT" to item.CARE_CONTENT
                        )
                    }
                    "4" -> {
                        // Every revisit type opens the same screen with the same title; only the
                        // `CONTENT` text differs. Types 3 and 4 append `CHECK_ITEMS` to it.
                        item.REVISIT_TYPE?.let { type ->
                            when (type) {
                                "1" -> {
                                    startActivity<FollowUpPlanFcFzContentActivity>(
                                        "TITLE" to "复查复诊",
                                        "TASK_RECORD_ID" to item.ID,
                                        "CONTENT" to "直接线上复诊"
                                    )
                                }
                                "2" -> {
                                    startActivity<FollowUpPlanFcFzContentActivity>(
                                        "TITLE" to "复查复诊",
                                        "TASK_RECORD_ID" to item.ID,
                                        "CONTENT" to "直接到院复诊"
                                    )
                                }
                                "3" -> {
                                    startActivity<FollowUpPlanFcFzContentActivity>(
                                        "TITLE" to "复查复诊",
                                        "TASK_RECORD_ID" to item.ID,
                                        "CONTENT" to "先到院检查，并线上复诊，检查项目：${item.CHECK_ITEMS}"
                                    )
                                }
                                "4" -> {
                                    startActivity<FollowUpPlanFcFzContentActivity>(
                                        "TITLE" to "复查复诊",
                                        "TASK_RECORD_ID" to item.ID,
                                        "CONTENT" to "先到院检查，并院内复，检查项目：${item.CHECK_ITEMS}"
                                    )
                                }
                                else -> {}
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        // The four header views open separate list screens and are independent of the task list
        // below them.
        click(findViewById<TextView>(R.id.tv_sfjh)) {
            startActivity<MyFollowupPlanActivity>()
        }
        click(findViewById<TextView>(R.id.tv_dcb)) {
            startActivity<QuestionnaireActivity>()
        }
        click(findViewById<TextView>(R.id.tv_jhwz)) {
            startActivity<MyArticleActivity>()
        }
        click(findViewById<TextView>(R.id.tv_gxtx)) {
            // This is the only header started for a result, and it passes the care-reminder title
            // as the `TITLE` extra.
            startActivityForResult<OftenUserListActivity>(OftenUserListActivity.TITLE to "关心提醒")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page each time the screen returns to the foreground, including
        // after closing any detail screen opened from a row.
        onRefresh()
    }

    /**
     * Pull-to-refresh and load-more share `taskList`; they differ only in what the base class does
     * to its paging state before the request.
     */
    override fun onRefresh() {
        super.onRefresh()
        taskList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        taskList()
    }

    private fun taskList() {
        val map = HashMap<String, String>()
        map["service"] = "followUpTaskService"
        map["method"] = "taskList"
        // The type filter asks for the four types the adapter and click handler recognise.
        map["TASK_TYPE"] = "1,2,3,4"
        // Only these statuses are requested; in the adapter's mapping they are 已阅读, 已填写, 已回复 and
        // 已综评.
        map["TASK_STATUS_LIST"] = "3,5,6,7"
        map["STAFF_ID"] = getUser()?.STAFF_ID.toString()

        // The requested page is one past `mPage`; with `mPage` at 0 this sends "1".
        map["page"] = (mPage + 1).toString()
        getData(map, TaskResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val datas = (successResult as TaskResult).rows
                // The empty view appears only when this response has no rows and the adapter also
                // holds none. For example, an empty third page after two filled pages falls into
                // the else branch, which keeps the list visible and passes the empty rows to
                // `fillData`.
                if (datas.isEmpty() && mAdapter.data.size == 0) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_no_content).visibility = View.GONE
                    // `fillData` receives every non-empty response, and also empty ones when the
                    // adapter already has rows; the base class decides whether to replace or
                    // append them.
                    fillData(datas)
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }

        })


    }


}
