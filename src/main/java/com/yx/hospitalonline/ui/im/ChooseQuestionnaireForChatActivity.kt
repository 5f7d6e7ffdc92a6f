/*
 * Lets staff pick published questionnaires from a paged list and release them as follow-up tasks
 * for one patient, optionally sending each one into the chat as a message. initEvent reads the
 * intent extras and wires the row clicks. It then calls getUserPatient, whose callback triggers
 * the first list load through onRefresh. The title-bar right button (rightClick) gathers the
 * checked rows into lists that share one order. releaseTask submits those rows, pairs each one
 * with a returned task ID, optionally sends the messages, and closes the screen with RESULT_OK.
 */
package com.yx.hospitalonline.ui.im

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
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
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.followup.QuestionnaireTemplateActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_follow_up_plan.*

/**
 * 选择调查表页
 */
class ChooseQuestionnaireForChatActivity : BaseRecyclerActivity() {
    // Created in getAdapter, which must run before initEvent uses it to register child clicks.
    lateinit var mAdapter: CommonRecyclerAdapter<StaffCollectListBean>
    // Chat target that survey messages are sent to; a null value falls back to an empty string
    // when a message is sent.
    var mTargetId: String? = ""
    // Only a true value sends chat messages after release; false or null still releases the tasks
    // and finishes.
    var isSend: Boolean? = false // 是否是发送消息
    // Patient and source details from the caller; they feed the patient lookup and every outgoing
    // message bean.
    var mIMExtraBean: IMExtraBean = IMExtraBean()
    // Stays empty unless the patient lookup returns at least one row, and releaseTask refuses to
    // run while it is empty.
    var mPatientId: String? = ""

    // Cleared on each submit but never filled in this class.
    private val mTempList: ArrayList<IMExtraBean> = ArrayList()
    // Checked rows in adapter order; index i here matches index i of mIdsList and of the returned
    // task ID list.
    private val mBnList: ArrayList<StaffCollectListBean> = ArrayList()
    private val mIdsList: ArrayList<String> = ArrayList()

    // Intent extra keys that callers use to pass the target ID, the send flag and the IMExtraBean.
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan
    }

    override fun getAdapter(): BaseQuickAdapter<StaffCollectListBean, *> {
        mAdapter = object: CommonRecyclerAdapter<StaffCollectListBean>(R.layout.item_follow_up_choose_questionnaire) {
            // Check state is stored on the item itself, so the icon is redrawn from checkStatus on
            // every bind.
            override fun easyConvert(holder: BaseViewHolder, item: StaffCollectListBean) {
                holder.setText(R.id.tv_item_title, item.questionTitle)
                holder.setText(R.id.tv_time, item.createTime)

                if (!item.checkStatus) {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)
                } else {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_checked)
                }

                // Hides the dashed divider only under the last row, e.g. row 19 of a 20-item list.
                if (holder.adapterPosition == data.size - 1) {
                    holder.setVisible(R.id.view_bottom_line_dashed, false)
                } else {
                    holder.setVisible(R.id.view_bottom_line_dashed, true)
                }
            }
        }
        return mAdapter
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        initTitleBar("选择调查表", "完成")


        btn_commit.text = "添加调查表"

        mTargetId = intent.getStringExtra(TARGET_ID)
        isSend = intent.getBooleanExtra(IS_SEND_KEY, false)
        // The caller must supply an IMExtraBean under IM_EXTRA_KEY; the cast to a non-null type
        // fails if the extra is absent.
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean

        mAdapter.addChildClickViewIds(R.id.iv_item_pic, R.id.iv_cb)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as StaffCollectListBean
            when (view.id) {
                R.id.iv_item_pic -> {
                    // 查看调查表
                    val webUrl =
                        "https://hospital-web.example/hlwyyweb/#/pages/follow-up/followUpPlan/APPquestionnaire?query={\"id\":${item.questionId}}"

                    SCWebViewActivity.startWebActivity(mActivity, "", webUrl)
                }
                R.id.iv_cb -> {
                    // Flipping the flag on the bean is the whole selection model; rightClick later
                    // reads it back from mAdapter.data.
                    item.checkStatus = !item.checkStatus
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

        // The first list request waits for this lookup, which calls onRefresh on success and on
        // both error paths.
        getUserPatient()

        btn_commit.visibility = View.VISIBLE
        btn_commit.click {
            // 创建调查表
            val createIntent = Intent(this, QuestionnaireTemplateActivity::class.java)
            // Request code 200 is matched in onActivityResult to reload the list once a new
            // questionnaire is created.
            startActivityForResult(createIntent, 200)
        }
    }

    /** 获取患者信息 */
    private fun getUserPatient() {
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["userId"] = mIMExtraBean.userId.toString()
        map["idCard"] = mIMExtraBean.idCard.toString()

        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                result as UserPatientResult
                val rows = result.list
                // Only the first returned patient row is used; an empty list leaves mPatientId
                // unchanged.
                if (rows.size > 0) {
                    mPatientId = rows[0].PATIENT_ID
                }

                // The questionnaire list is first requested only after the patient lookup
                // returns.
                onRefresh()
            }

            override fun onError(e: Throwable) {
                onRefresh()
            }

            override fun onError() {
                onRefresh()
            }
        })
    }

    override fun rightClick() {
        super.rightClick()

        // The lists are rebuilt from scratch so that repeated submits do not carry over earlier
        // selections.
        mTempList.clear()
        mBnList.clear()
        mIdsList.clear()

        // Selection is read from the adapter's current data, so only loaded rows can be submitted.
        for (bean in mAdapter.data) {
            if (bean.checkStatus) {
                mBnList.add(bean)
                mIdsList.add(bean.questionId.toString())
            }
        }

        releaseTask()
    }

    // Both refresh and load-more call the same request; which page is fetched depends on mPage in
    // the base class.
    override fun onRefresh() {
        super.onRefresh()

        getStaffCollectList()
    }

    override fun onLoadMore() {
        super.onLoadMore()

        getStaffCollectList()
    }

    /**
     * 请求调查表列表
     */
    private fun getStaffCollectList() {
        val map = HashMap<String, String>()
        map["service"] = "questionService"
        map["method"] = "getStaffCollectList"
        map["collectType"] = "2"
        map["questionPublicStatus"] = "1" // 只显示已发布的调查表
        map["staffId"] = getUser()?.STAFF_ID.toString()
        // Requests the page after mPage, e.g. mPage 0 asks for page "1", with 20 rows per page.
        map["page"] = (mPage + 1).toString()
        map["rows"] = "20"

        getData(map, StaffCollectListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                result as StaffCollectListResult
                val successRes = result.rows
                // Both error callbacks are empty, so a failed request leaves the list unchanged
                // and shows no message.
                fillData(successRes)
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    /**
     * 添加随访计划
     */
    private fun releaseTask() {
        val method = "releaseTask"
        val service = "followUpTaskService"

        val map = HashMap<String, String>()
        map["method"] = method
        map["service"] = service
        map["STAFF_ID"] = getUser()?.STAFF_ID.toString()

        map["TASK_TYPE"] = "2"
        map["QUESTION_ID"] = CommonUtils.List2String(mIdsList)

        // The patient check runs after the map is built; when it fails, a toast is shown and no
        // request is sent.
        if (mPatientId.isNullOrEmpty()) {
            toast("患者信息异常，请联系客服处理")
            return
        }
        map["PATIENT_ID"] = mPatientId.toString()
        getData(map, ReleasePlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                // Walks in step with mBnList: with two checked rows, the first gets
                // TASK_RECORD_ID_LIST[0] and the second gets [1]. The returned list must therefore
                // have at least as many entries as there were checked rows.
                var checkedPosition: Int = 0

                result as ReleasePlanResult
                val rows = result.TASK_RECORD_ID_LIST
                for (bean in mBnList) {
                    val bn = IMExtraBean()
                    bn.taskId = rows[checkedPosition]
                    bn.name = mIMExtraBean.name.toString()
                    bn.planId = bean.id.toString()
                    bn.questionId = bean.questionId.toString()
                    bn.age = mIMExtraBean.age.toString()
                    bn.sex = mIMExtraBean.sex.toString()
                    bn.srcType = mIMExtraBean.srcType.toString()
                    // The message source ID is taken from dzId, not from srcId.
                    bn.srcId = mIMExtraBean.dzId.toString()
                    bn.msgTitle = "调查表"
                    bn.msgContent = bean.questionTitle.toString()

                    isSend?.let {
                        if (it) {
                            // 发送调查表消息
                            IMManager.getInstance().sendFollowUpSurveyMessage(mTargetId ?: "", bn, mIMExtraBean.srcType.toString(), object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {
                                }

                                override fun onSuccess(p0: Message?) {
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                }

                            })
                        }
                    }

                    checkedPosition++
                }

                // Set after the loop starts every send, without waiting for the send results.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 200 with RESULT_OK reloads; any other result keeps the current list.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // 问卷列表
            onRefresh()
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
