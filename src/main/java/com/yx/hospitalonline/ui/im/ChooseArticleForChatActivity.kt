/*
 * Lets the user tick saved articles, release them as follow-up tasks for one patient, and, if
 * asked, send each one into an IM conversation. initEvent reads the target id, send flag and
 * patient extras, then resolves the patient id with getUserPatient. Only after that lookup does it
 * start the paged article list through onRefresh and getEducation. Ticks are stored on each list
 * item's checkStatus. The title bar's right action gathers the ticked items into two lists in the
 * same order and calls releaseTask. When that succeeds, each returned task id is paired with a
 * ticked article, the messages are sent if the send flag is set, and the screen closes with
 * RESULT_OK.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ReleasePlanResult
import com.yx.hospitalonline.bean.result.StaffCollectListBean
import com.yx.hospitalonline.bean.result.StaffCollectListResult
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.followup.FollowUpPlanArticleContentActivity
import com.yx.hospitalonline.ui.followup.MyArticleTemplateActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.goTo
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class ChooseArticleForChatActivity : BaseRecyclerActivity() {
    /**
     * Intent extra keys that a caller uses to pass the chat target, the send flag and the patient
     * details.
     */
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }

    /**
     * Assigned only inside getAdapter, so reading it before the base class asks for the adapter
     * throws.
     */
    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>

    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        mAdapter = object : CommonRecyclerAdapter<StaffCollectListBean>(R.layout.item_follow_up_choose_article) {
            override fun easyConvert(holder: BaseViewHolder, item: StaffCollectListBean) {
                holder.setText(R.id.tv_title, item.articleTitle)
                holder.setText(R.id.tv_time, item.createTime)
                holder.setText(R.id.tv_read_count, item.readCount.toString() + "人阅读")
                if (!item.checkStatus) {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)
                } else {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_checked)
                }
                // Hides the divider only on the last row, judged by comparing the holder position
                // with the data size.
                if (holder.adapterPosition == data.size - 1) {
                    holder.setVisible(R.id.view_bottom_line, false)
                } else {
                    holder.setVisible(R.id.view_bottom_line, true)
                }
            }
        }
        return mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    var mTargetId: String? = ""
    var isSend: Boolean? = false
    var mIMExtraBean = IMExtraBean()
    var mPatientId: String? = ""
    override fun initEvent() {
        initTitleBar("选择文章", "完成")
        findViewById<Button>(R.id.btn_commit).text = "添加文章"
        mTargetId = intent.getStringExtra(TARGET_ID)
        isSend = intent.getBooleanExtra(IS_SEND_KEY, false)
        // The cast fails if the caller omitted this extra, because a missing Serializable extra is
        // null.
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean
        mBaseQuickAdapter.addChildClickViewIds(R.id.tv_preview, R.id.iv_cb)
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as StaffCollectListBean
            when (view.id) {
                R.id.iv_cb -> {
                    // Selection lives on the bean itself, so rightClick later finds the ticked
                    // rows by scanning mAdapter.data.
                    bean.checkStatus = !bean.checkStatus
                    mAdapter.notifyDataSetChanged()
                }
                R.id.tv_preview -> {
                    goTo(FollowUpPlanArticleContentActivity::class.java, "ARTICLE_ID" to bean.articleId)

                }
            }
        }
        findViewById<Button>(R.id.btn_commit).visibility = View.VISIBLE
        // Request code 200 is the value that onActivityResult checks before it reloads the list.
        findViewById<Button>(R.id.btn_commit).click { startActivityForResult(Intent(this, MyArticleTemplateActivity::class.java), 200) }
        getUserPatient()
    }

    private fun getUserPatient() {
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["userId"] = "${mIMExtraBean.userId}"
        map["idCard"] = "${mIMExtraBean.idCard}"
        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as UserPatientResult).list
                // Takes the first matching patient; if the list is empty, mPatientId keeps its
                // initial empty string.
                if (list.size > 0) {
                    mPatientId = list[0].PATIENT_ID
                }
                // onRefresh runs on success and on both error paths, so the article list loads
                // even when the patient lookup fails.
                onRefresh()
            }

            override fun onError(e: Throwable?) {
                onRefresh()
            }

            override fun onError() {
                onRefresh()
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

    private fun getEducation() {
        val map = HashMap<String, Any>()
        map["service"] = "questionService"
        map["method"] = "getStaffCollectList"
        map["collectType"] = "1"
        map["articlePublicStatus"] = "1"
        map["staffId"] = "${getUser()?.STAFF_ID}"
        // The server page is one higher than mPage, with a fixed 20 rows per page; mPage 0 sends
        // page "1".
        map["page"] = "${mPage + 1}"
        map["rows"] = "20"
        getData(map, StaffCollectListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val rows = (successResult as StaffCollectListResult).rows
                fillData(rows)
            }

            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }

        })
    }

    private var mTempList: ArrayList<IMExtraBean> = arrayListOf()
    private var mBnList: ArrayList<TaskItemDatas> = arrayListOf()
    private var mIdsList: ArrayList<String?> = arrayListOf()
    /**
     * Rebuilds the selection from scratch on every click, so mBnList and mIdsList stay in matching
     * order and releaseTask sees only the current ticks.
     */
    override fun rightClick() {
        super.rightClick()
        mTempList.clear()
        mBnList.clear()
        mIdsList.clear()
        mAdapter.data.forEach {
            if (it.checkStatus) {
                val bean = TaskItemDatas()
                bean.itemType = "1"
                bean.title = it.articleTitle
                bean.chooseId = it.articleId
                mBnList.add(bean)
                mIdsList.add("${it.articleId}")

            }
        }
        releaseTask()
    }

    private fun releaseTask() {
        val map = HashMap<String, Any>()
        map["method"] = "releaseTask"
        map["service"] = "followUpTaskService"
        map["STAFF_ID"] = "${getUser()?.STAFF_ID}"
        map["TASK_TYPE"] = "1"
        map["ARTICLE_ID"] = CommonUtils.List2String(mIdsList)
        // String interpolation sends "null" if mPatientId is null, and an empty string if the
        // lookup found no patient.
        map["PATIENT_ID"] = "${mPatientId}"
        getData(map, ReleasePlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val taskList = (successResult as ReleasePlanResult).TASK_RECORD_ID_LIST
                var count = 0
                mBnList.forEach {
                    val bean = IMExtraBean()
                    // Pairs task ids with articles by position. It needs TASK_RECORD_ID_LIST to
                    // have at least as many entries as mBnList; with ticked articles A and B and
                    // ids [t1, t2], A gets t1 and B gets t2.
                    bean.taskId = taskList[count++]
                    bean.planId = "${it.chooseId}"
                    bean.sex = "${mIMExtraBean.sex}"
                    bean.name = "${mIMExtraBean.name}"
                    bean.age = "${mIMExtraBean.age}"
                    bean.srcType = "${mIMExtraBean.srcType}"
                    bean.msgTitle = "患教文章"
                    bean.srcId = "${mIMExtraBean.dzId}"
                    bean.msgContent = "${it.title}"
                    // A missing or false send flag skips messaging, but the tasks have still been
                    // released.
                    if (isSend != null && isSend!!) {

                        // The send callbacks are empty, so nothing waits for delivery; setResult
                        // and back run right after the sends are queued.
                        IMManager.getInstance().sendFollowUpEduMessage(mTargetId ?: "", bean, "${mIMExtraBean.srcType}",
                            object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {
                                }

                                override fun onSuccess(p0: Message?) {
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                }

                            })
                    }
                }
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError(e: Throwable?) {

            }

            override fun onError() {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the list after the add-article screen launched with code 200 returns OK, so
        // newly added articles appear.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            onRefresh()
        }
    }
}
