/*
 * Shows a staff member's follow-up plans in a paged list and lets the user tick plans by their
 * circle icon. The right-hand action releases the ticked plans to the one patient passed in the
 * launching intent. initEvent reads the target id, send flag and patient bean from the intent,
 * wires the icon toggle and loads the first page. rightClick collects the ticked plans into two
 * index-aligned lists before releasePlan posts them. With the send flag true, each released plan
 * also goes out as an IM message, and the screen closes only after every send succeeds.
 */
package com.yx.hospitalonline.ui.followup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.base.CommonRecyclerAdapter
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.ReleasePlanBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ReleasePlanResult
import com.yx.hospitalonline.bean.result.StaffSfPlanListBean
import com.yx.hospitalonline.bean.result.StaffSfPlanListResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toJson
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class FollowupPlanActivity : BaseRecyclerActivity() {

    /**
     * Assigned only inside getAdapter, yet initEvent calls methods on it, so getAdapter must run
     * first or the lateinit access throws.
     */
    lateinit var mAdapter: CommonRecyclerAdapter<StaffSfPlanListBean>
    override fun getLayoutId(): Int = R.layout.activity_follow_up_plan

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun getAdapter(): BaseQuickAdapter<StaffSfPlanListBean, *> {
        mAdapter = object : CommonRecyclerAdapter<StaffSfPlanListBean>(R.layout.item_follow_up_plan) {
            override fun easyConvert(holder: BaseViewHolder, item: StaffSfPlanListBean) {
                holder.setText(R.id.tv_title, item.TITLE)
                holder.setText(R.id.tv_follow_up_type, item.TYPE_NAME)
                holder.setText(R.id.tv_content, "随访次数：${item.SFCNT}次")
                // The icon reflects checkStatus stored on the bean itself, so a ticked row stays
                // ticked when it is rebound after scrolling.
                if (!item.checkStatus) {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)   //unchecked
                } else {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_checked)   //checked
                }
                // Only the last row hides tv_button; with three items, position 2 hides it and
                // positions 0 and 1 show it.
                if (holder.adapterPosition == data.size - 1) {
                    holder.setVisible(R.id.tv_button, false)
                } else {
                    holder.setVisible(R.id.tv_button, true)
                }
            }
        }
        return mAdapter
    }

    /**
     * Intent extra keys read in initEvent; the launcher supplies the values under these names.
     */
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }

    var mTargetId: String? = ""
    var isSend: Boolean? = false
    var mIMExtraBean: IMExtraBean = IMExtraBean()
    private var mTempList = ArrayList<IMExtraBean>()
    /**
     * mBnList and mIdsList are filled together, so index i in both refers to the same ticked plan,
     * in adapter order.
     */
    private var mBnList = ArrayList<StaffSfPlanListBean>()
    private var mIdsList = ArrayList<String>()
    override fun initEvent() {
        mTargetId = intent.getStringExtra(TARGET_ID)
        isSend = intent.getBooleanExtra(IS_SEND_KEY, false)
        // The launcher must put an IMExtraBean under IM_EXTRA_KEY; the cast to a non-null type
        // fails if the extra is absent.
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有随访计划")
        mAdapter.addChildClickViewIds(R.id.iv_cb)
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val bean = adapter.getItem(i) as StaffSfPlanListBean
            when (view.id) {
                R.id.iv_cb -> {
                    // Flips the state on the shared bean, and notifyDataSetChanged rebinds every
                    // row so the icon updates.
                    bean.checkStatus = !bean.checkStatus
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        onRefresh()
    }

    override fun rightClick() {
        super.rightClick()
        mTempList.clear()
        mBnList.clear()
        mIdsList.clear()
        // Lists are cleared first so repeated taps do not pile up plans from earlier presses.
        mAdapter.data.forEach { item ->
            if (item.checkStatus) {
                mBnList.add(item)
                mIdsList.add(item.ID.toString())
            }
        }
        releasePlan()
    }

    override fun onRefresh() {
        super.onRefresh()
        findStaffSfPlanList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findStaffSfPlanList()
    }

    private fun releasePlan() {
        // Always one entry, because the plans are released to a single patient.
        var list = mutableListOf<ReleasePlanBean>()  //随访患者信息，单个
        var bean = ReleasePlanBean()
        bean.USER_ID = mIMExtraBean.userId.toString()
        bean.ID_CARD = mIMExtraBean.idCard.toString()
        list.add(bean)
        val params = HashMap<String, String>()
        params["method"] = "releasePlan"
        params["service"] = "followUpTaskService"
        params["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        // Plan ids go in the same order as mBnList, which the reply loop below depends on.
        params["PLAN_ID"] = CommonUtils.List2String(mIdsList)   //随访计划ID
        params["PATIENT_INFOS"] = list.toJson()   //随访患者信息
        getData(params, ReleasePlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                var result = successResult as ReleasePlanResult
                // Indexed by i alongside mBnList, so the server must return at least one task
                // record id per released plan, in PLAN_ID order.
                val recordId = result.TASK_RECORD_ID_LIST
                // pending counts the sends still unanswered. failed limits the failure toast to
                // one. With three plans, the third onSuccess takes pending to 0 and closes the
                // screen. After any onError, failed stays true and the screen stays open.
                var pending = mBnList.size
                var failed = false
                for ((i, item) in mBnList.withIndex()) {
                    var bean = IMExtraBean()
                    bean.taskId = recordId[i]
                    bean.planId = item.ID.toString()
                    bean.sex = mIMExtraBean.sex.toString()
                    bean.msgTitle = "随访计划"
                    bean.msgContent = item.TITLE.toString()
                    bean.srcId = mIMExtraBean.dzId.toString()
                    // Covers all three states of the nullable Boolean; only true sends messages.
                    when (isSend) {
                        true -> {   //是否需要发送消息
                            IMManager.getInstance().sendFollowUpPlanMessage(mTargetId
                                    ?: "", bean, mIMExtraBean.srcType.toString(), object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {

                                }

                                override fun onSuccess(p0: Message?) {
                                    if (--pending == 0 && !failed) {
                                        toast("发送成功")
                                        back()
                                    }
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                    if (!failed) {
                                        failed = true
                                        toast("发送失败")
                                    }
                                }
                            })
                        }
                        false, null -> {
                        }
                    }
                }
                // In send mode the IM callbacks report the outcome and close the screen once
                // every send has succeeded.
                if (isSend != true || mBnList.isEmpty()) {
                    // Also runs in send mode when nothing was ticked, because then no callback
                    // would ever close the screen. With isSend false and two plans, it closes
                    // right after the server reply.
                    toast("发送成功")
                    back()
                }
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

        })
    }

    private fun findStaffSfPlanList() {
        val params = HashMap<String, String>()
        params["service"] = "followUpPlanService"
        params["method"] = "findStaffSfPlanList"
        params["staffId"] = getUser()?.STAFF_ID.toString()
        // Asks for the page after the inherited mPage, so with mPage 0 the request is for page 1;
        // refresh and load-more both come through here.
        params["page"] = (mPage + 1).toString()
        getData(params, StaffSfPlanListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as StaffSfPlanListResult
                val rows = result.rows
                // The rows go to the inherited fillData, which decides how they are added to the
                // list.
                fillData(rows)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }

        })
    }

}
