/*
 * Shows the signed-in staff member's follow-up plans in a paged, checkable list and assigns the
 * checked plans to the patient of the current chat. initEvent reads the chat target, the send mode
 * and the patient details from the launching intent, wires the row clicks and the commit button,
 * then loads the first page. rightClick gathers the checked plans into mBnList and mIdsList, which
 * releasePlan sends to the follow-up task service. In send mode each created task then goes out as
 * a chat message, and the screen closes only after all of them succeed. Screens started with
 * request code 200 trigger a reload when they return RESULT_OK.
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
import com.yx.hospitalonline.bean.info.ReleasePlanBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ReleasePlanResult
import com.yx.hospitalonline.bean.result.StaffSfPlanListBean
import com.yx.hospitalonline.bean.result.StaffSfPlanListResult
import com.yx.hospitalonline.ui.followup.CreateFollowUpPlanActivity
import com.yx.hospitalonline.ui.followup.FollowupPlanTemplateLibraryActivity
import com.yx.hospitalonline.ui.followup.FollowupPlanTitleDetailActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

/**
 * 聊天界面随访计划集合
 */
class FollowupPlanForChatActivity : BaseRecyclerActivity() {

    /**
     * When true, released plans are also sent as chat messages and the commit button opens only
     * the template library; when false, the commit button offers a choice of screens.
     */
    var isSend: Boolean = false

    lateinit var mAdapter:CommonRecyclerAdapter<StaffSfPlanListBean>

    /**
     * Chat conversation the follow-up messages are sent to; a null value is replaced by an empty
     * string at send time.
     */
    var mTargetId: String? = ""

    // 当前聊天对象 信息
    var mIMExtraBean = IMExtraBean()

    private val mTempList: ArrayList<IMExtraBean> = ArrayList()

    private val mBnList: ArrayList<StaffSfPlanListBean> = ArrayList()

    private val mIdsList: ArrayList<String> = ArrayList()

    /**
     * Binds each plan row: title, type name, follow-up count and a checkbox icon that reflects
     * checkStatus.
     */
    override fun getAdapter(): BaseQuickAdapter<StaffSfPlanListBean, *> {

        mAdapter = object : CommonRecyclerAdapter<StaffSfPlanListBean>(R.layout.item_follow_up_plan) {

            override fun easyConvert(holder: BaseViewHolder, item: StaffSfPlanListBean) {
                holder.setText(R.id.tv_name, item.TITLE)
                holder.setText(R.id.tv_pass, item.TYPE_NAME)
                holder.setText(io.rong.imkit.R.id.tv_content, "随访次数：" + item.SFCNT + "次")
                if (!item.checkStatus) {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_unchecked)
                } else {
                    holder.setImageResource(R.id.iv_cb, R.drawable.ic_circle_checked)
                }
                // The divider is hidden on the last row only; for a 3-item list, position 2 gets
                // no line.
                if (holder.adapterPosition == data.size - 1) {
                    holder.setVisible(R.id.vv_line, false)
                } else {
                    holder.setVisible(R.id.vv_line, true)
                }
            }
        }
        return mAdapter
    }

    /**
     * Intent extra keys that initEvent reads from the launching intent.
     */
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }

    override fun initEvent() {
        mTargetId = intent.getStringExtra(TARGET_ID)
        isSend = intent.getBooleanExtra(IS_SEND_KEY, false)
        // The caller must supply IM_EXTRA_KEY, since the result is cast to a non-null IMExtraBean.
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean
        mEmptyView.setEmptyImage(R.drawable.ic_no_follow_up_plan)
        mEmptyView.setEmptyContent("您还没有随访计划")
        mAdapter.addChildClickViewIds(R.id.iv_cb, R.id.rl_content)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as StaffSfPlanListBean
            when (view.id) {

                R.id.iv_cb -> {
                    // Selection lives on the bean itself, so rightClick can later read it from the
                    // adapter data.
                    bean.checkStatus = !bean.checkStatus
                    mAdapter.notifyDataSetChanged()
                }

                R.id.rl_content -> {
                    val detailIntent = Intent(this, FollowupPlanTitleDetailActivity::class.java)
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The detail screen gets the plan id and HAS_RIGHT set to false.
                    detailIntent.putExtras(arrayOf("plan_id" to bean.ID, "HAS_RIGHT" to false).toBundle())
                    startActivity(detailIntent)
                }
            }
        }

        findViewById<Button>(R.id.btn_commit).visibility = View.VISIBLE
        // Copies the popup labels from the string array; position 0 of the popup opens plan
        // creation and position 1 opens the template library.
        for (s in mList) {
            mData.add(s)
        }

        findViewById<Button>(R.id.btn_commit).click {
            if (isSend) {
                startActivityForResult(Intent(this, FollowupPlanTemplateLibraryActivity::class.java),
                    200)
            } else {
                mPopView.addData(mData)
                mPopView.showPopupWindow()
                // 点击
                mPopView.setPopItemClick { adapter, view, position ->
                    when (position) {
                        0 -> {
                            startActivityForResult(Intent(this, CreateFollowUpPlanActivity::class.java), 200)
                            mPopView.dismiss()
                        }
                        1 -> {
                            startActivityForResult(Intent(this, FollowupPlanTemplateLibraryActivity::class.java),
                                200)
                            mPopView.dismiss()
                        }
                    }
                }
            }
        }
        // Loads the first page once the listeners are in place.
        onRefresh()
    }

    /**
     * Rebuilds both lists from the checked rows on every press, so mIdsList and mBnList stay in
     * the same order. With no row checked, a prompt appears and no request is made.
     */
    override fun rightClick() {
        super.rightClick()
        mTempList.clear()
        mBnList.clear()
        mIdsList.clear()
        mAdapter.data.forEach {
            if (it.checkStatus) {
                mBnList.add(it)
                mIdsList.add(it.ID.toString())
            }
        }
        if (mBnList.size == 0) {
            toast("请您选择随访计划")
        } else {
            releasePlan()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        findStaffSfPlanList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        findStaffSfPlanList()
    }

    /**
     * 下达随访计划
     */
    private fun releasePlan() {
        // The patient is sent as a one-element list holding only the user id and ID card.
        val bean = ReleasePlanBean()
        bean.USER_ID = mIMExtraBean.userId.toString()
        bean.ID_CARD = mIMExtraBean.idCard.toString()
        val releasePlanList: MutableList<ReleasePlanBean> = ArrayList()
        releasePlanList.add(bean)
        val paramsMap: HashMap<String, String?> = HashMap()
        paramsMap["method"] = "releasePlan"
        paramsMap["service"] = "followUpTaskService"
        paramsMap["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        // All checked plan ids go in one request, joined by CommonUtils.List2String.
        paramsMap["PLAN_ID"] = CommonUtils.List2String(mIdsList)
        paramsMap["PATIENT_INFOS"] = releasePlanList.toJson()

        getData(paramsMap, ReleasePlanResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    val result = successResult as ReleasePlanResult
                    // Task ids are taken by position, so the first id pairs with the first checked
                    // plan, the second with the second, and so on.
                    val ids = result.TASK_RECORD_ID_LIST
                    var index = 0
                    // pending counts the messages still waiting for a success callback, and failed
                    // ensures the failure toast shows at most once.
                    var pending = mBnList.size
                    var failed = false
                    mBnList.forEach {
                        val bean = IMExtraBean().apply {
                            taskId = ids[index++] // 随访计划任务表 id
                            planId = it.ID.toString() // 随访计划id
                            sex = mIMExtraBean.sex.toString()
                            name = mIMExtraBean.name.toString()
                            age = mIMExtraBean.age.toString()
                            srcType = mIMExtraBean.srcType.toString()
                            srcId = mIMExtraBean.dzId.toString()
                            msgTitle = "随访计划"
                            msgContent = it.TITLE.toString()
                        }
                        if (isSend) {
                            // 发送消息
                            IMManager.getInstance().sendFollowUpPlanMessage(mTargetId ?: "",
                                bean,
                                mIMExtraBean.srcType.toString(),
                                object : IRongCallback.ISendMessageCallback {
                                    override fun onAttached(p0: Message?) {

                                    }

                                    override fun onSuccess(p0: Message?) {
                                        // With 3 plans, the third success brings pending to 0 and
                                        // closes the screen. Any earlier error sets failed, so the
                                        // screen stays open even after the rest succeed.
                                        if (--pending == 0 && !failed) {
                                            toast("发送成功")
                                            setResult(Activity.RESULT_OK)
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
                    }
                    // In send mode the IM callbacks report the outcome and close the screen once
                    // every send has succeeded.
                    if (!isSend) {
                        // Outside send mode, a successful release alone closes the screen with
                        // RESULT_OK.
                        toast("发送成功")
                        setResult(Activity.RESULT_OK)
                        back()
                    }
                }

                override fun onError(e: Throwable?) {

                }

                override fun onError() {

                }
            })
    }

    private fun findStaffSfPlanList() {
        val paramsMap: HashMap<String, String?> = HashMap()
        paramsMap["service"] = "followUpPlanService"
        paramsMap["method"] = "findStaffSfPlanList"
        paramsMap["publicStatus"] = "1"
        paramsMap["staffId"] = getUser()?.STAFF_ID.toString()
        // Requests the page after mPage, so refresh and load-more share this method and differ
        // only in the page counter kept by the base class.
        paramsMap["page"] = (mPage + 1).toString()

        getData(paramsMap, StaffSfPlanListResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    val result = successResult as StaffSfPlanListResult
                    val rows = result.rows
                    // Hands the rows to the base class, which fills the adapter for the current
                    // page.
                    fillData(rows)
                }

                override fun onError(e: Throwable?) {

                }

                override fun onError() {

                }
            })
    }

    private val mData: MutableList<String> = mutableListOf()

    /**
     * Created on the first commit press, then reused on later presses.
     */
    private val mPopView: CommonBtnPopView by lazy { CommonBtnPopView(mActivity) }

    /**
     * Resolved lazily when initEvent copies it into mData.
     */
    private val mList: Array<String> by lazy { resources.getStringArray(R.array.create_follow_up_pop) }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both the create and template-library screens are started with request code 200, so a
            // plan added in either one reloads the list.
            if (requestCode == 200) {
                onRefresh()
            }
        }
    }
}
