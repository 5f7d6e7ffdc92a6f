/*
 * Shows one follow-up plan for one patient and offers two doctor actions on that patient.
 * initEvent reads the patient bean and plan id from the intent, fills the header, wires the
 * buttons and then calls findSfPlanById, which loads the plan title and task list into the
 * recycler. The follow-up button opens a popup whose choice opens one of five chat-side pickers.
 * The quick-prescription button runs getMcDz: an ongoing consultation order leads to a prompt that
 * opens that conversation, and otherwise startAc asks the doctor to confirm a revisit before
 * QuickPrescribingActivity opens. Both requests ignore errors.
 */
package com.yx.hospitalonline.ui.followup

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.AccessPatientBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.SfPlanResult
import com.yx.hospitalonline.ui.followup.adapter.FollowupPlanTitleDetailAdapter
import com.yx.hospitalonline.ui.im.CareReminderForChatActivity
import com.yx.hospitalonline.ui.im.ChooseArticleForChatActivity
import com.yx.hospitalonline.ui.im.ChooseFurtherConsultationPlanForChatActivity
import com.yx.hospitalonline.ui.im.ChooseQuestionnaireForChatActivity
import com.yx.hospitalonline.ui.im.FollowupPlanForChatActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView

import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.activity_follow_up_plan_list_detail_layout.*
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 随访计划详情
 */
class FollowUpPlanListDetailActivity : BaseActivity() {
    /**
     * Intent extra keys: callers put a Serializable AccessPatientBean under DATA and the plan id
     * string under PLAN_ID.
     */
    companion object {
        const val DATA = "DATA"
        const val PLAN_ID = "PLAN_ID"
    }

    /**
     * Sent as the "id" parameter of findSfPlanById and set from the intent in initEvent.
     */
    private var mPlanId = ""
    /**
     * Both lazy values are first created inside the plan request's success callback, when the list
     * is bound.
     */
    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }
    private val mAdapter: FollowupPlanTitleDetailAdapter by lazy { FollowupPlanTitleDetailAdapter() }
    /**
     * lateinit: reading it before initEvent assigns it throws.
     */
    lateinit var mAccessPatientBean: AccessPatientBean

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_plan_list_detail_layout
    }

    override fun initEvent() {
        // A missing extra or a bean of another type makes this cast fail, so the screen cannot
        // start without DATA.
        mAccessPatientBean = intent.getSerializableExtra(DATA) as AccessPatientBean
        mPlanId = intent.getStringExtra(PLAN_ID)
        tv_patient_info.text =
            mAccessPatientBean.PATIENTNAME + "    " + mAccessPatientBean.SEXSTR + "    " + mAccessPatientBean.CUSTAGE + "岁"
        tv_date.text = "就诊日期：" + mAccessPatientBean.STARTTIME
        var user = getUser()
        // Non-experts and a null user (null is not "1") both get the bottom bar hidden; INVISIBLE
        // still keeps its layout space.
        if (user?.EXPERT_TYPE != "1") {
            ll_bottom.visibility = View.INVISIBLE
        }
        tv_quick_pres.click {
            getMcDz(this, mAccessPatientBean)
        }
        tv_follow_his.click {
            var iMExtraBean = IMExtraBean()
            iMExtraBean.idCard = mAccessPatientBean.ID_CARD
            iMExtraBean.patientId = mAccessPatientBean.PATIENT_ID
            iMExtraBean.userId = mAccessPatientBean.USER_ID
            iMExtraBean.sex = CommonUtils.str2sex(mAccessPatientBean.SEXSTR)
            // The popup items come from the SfList array, and the position clicked picks the
            // branch below; only positions 0 to 4 open a screen, and any other position just
            // dismisses.
            var list = resources?.getStringArray(R.array.SfList)
            var sfTypePop = CommonBtnPopView(this)
            sfTypePop.addData(list?.toMutableList())
            sfTypePop.showPopupWindow()
            sfTypePop.setPopItemClick { adapter, view, position ->
                sfTypePop.dismiss()
                when (position) {
                    0 -> {
                        // All five branches build the same extras, using
                        // FollowupPlanForChatActivity's key names even for the other screens, with
                        // IS_SEND_KEY set to false and the patient's IM data built above.
                        val intent = Intent(this, FollowupPlanForChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                FollowupPlanForChatActivity.IS_SEND_KEY to false,
                                FollowupPlanForChatActivity.IM_EXTRA_KEY to iMExtraBean
                            ).toBundle()
                        )
                        startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent(this, ChooseArticleForChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                FollowupPlanForChatActivity.IS_SEND_KEY to false,
                                FollowupPlanForChatActivity.IM_EXTRA_KEY to iMExtraBean
                            ).toBundle()
                        )
                        startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(this, ChooseFurtherConsultationPlanForChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                FollowupPlanForChatActivity.IS_SEND_KEY to false,
                                FollowupPlanForChatActivity.IM_EXTRA_KEY to iMExtraBean
                            ).toBundle()
                        )
                        startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(this, ChooseQuestionnaireForChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                FollowupPlanForChatActivity.IS_SEND_KEY to false,
                                FollowupPlanForChatActivity.IM_EXTRA_KEY to iMExtraBean
                            ).toBundle()
                        )
                        startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(this, CareReminderForChatActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtras(
                            arrayOf<Pair<String, Any?>>(
                                FollowupPlanForChatActivity.IS_SEND_KEY to false,
                                FollowupPlanForChatActivity.IM_EXTRA_KEY to iMExtraBean
                            ).toBundle()
                        )
                        startActivity(intent)
                    }
                }
            }
        }
        // Runs after every click handler is set, so the buttons already work while the plan is
        // loading.
        findSfPlanById()
    }

    private fun findSfPlanById() {
        showLoading()
        val param = HashMap<String, Any>()
        param["service"] = "followUpPlanService"
        param["method"] = "findSfPlanById"
        param["id"] = mPlanId
        // The response is cast to SfPlanResult, and its sfPlan supplies both the title and the
        // task list.
        getData(param, SfPlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val res = successResult as SfPlanResult
                val sfPlan = res.sfPlan
                tv_content.text = sfPlan.title
                // The layout manager and adapter are attached on each success, and setList swaps
                // in the new task list.
                rv_list.layoutManager = mLayoutManager
                rv_list.adapter = mAdapter
                mAdapter.setList(sfPlan.taskList)
            }

            // Both error callbacks do nothing, so a failed load leaves the title and list empty
            // with no message.
            override fun onError() {}

            override fun onError(e: Throwable?) {}
        })
    }

    /**
     * 去开方接口调用
     **/
    fun getMcDz(
        mActivity: BaseActivity,
        userInfo: AccessPatientBean
    ) {
        // Uses the getData of the activity passed in, so the callback's dialog and IM conversation
        // are tied to that activity.
        mActivity.getData(
            requestMcDzParam(userInfo.USER_ID.toString()),
            McDzResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(t: BaseResult<*>?) {

                    val result: McDzResult = t as McDzResult
                    val dzList: List<McDzResult.McDzBean> = result.dzList
                    // The request asks for rows 0 to 1, so at most the newest matching order is
                    // checked.
                    if (dzList.isNotEmpty()) {
                        val bean = dzList[0]
                        // Only status C or D blocks quick prescribing; an order in R or J, for
                        // example, falls through to startAc just like having no order.
                        if (bean.STATUS == "C" || bean.STATUS == "D") {
                            val dialog = KYDialogUtils.showMessageDialog(
                                mActivity,
                                message = "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                cancelText = "取消"
                            )
                            // Confirming opens the chat for the blocking order instead of
                            // prescribing, and the dialog cannot be dismissed by back press.
                            dialog.setOnOkButtonClickListener { dialog, view ->
                                //一人一群走群聊天,否则还是点对点咨询
                                val ryGroupId = bean.RY_GROUP_ID
                                // A group id such as "12_34" opens a group chat on that id; a
                                // null, empty or underscore-free id opens a private chat keyed by
                                // the patient's USER_ID.
                                if (!ryGroupId.isNullOrEmpty() && ryGroupId.contains("_")) {
                                    IMManager.getInstance().startConversationIM(
                                        mActivity, Conversation.ConversationType.GROUP,
                                        ryGroupId,
                                        userInfo.PATIENTNAME.toString(), IMExtraBean()
                                    )
                                } else {
                                    IMManager.getInstance().startConversationIM(
                                        mActivity, Conversation.ConversationType.PRIVATE,
                                        userInfo.USER_ID.toString(),
                                        userInfo.PATIENTNAME.toString(), IMExtraBean()
                                    )
                                }
                                false
                            }.setCancelable(false)
                        } else {
                            // Neither this branch nor the empty-list branch below needs a chat;
                            // both go to the revisit confirmation.
                            startAc(userInfo)
                        }
                    } else {
                        startAc(userInfo)
                    }
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}

            })
    }

    /**
     * Filters the patient's orders to statuses C, R, J or D and to types DZ_ZX_TXT or DZ_FZ for
     * the current staff member.
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val param = java.util.HashMap<String, Any>()
        param["service"] = "dzService"
        param["method"] = "getMcDz"
        param["statusList"] = "C,R,J,D"
        param["opUserId"] = userId
        param["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        // With no logged-in user this sends the string "null", because toString on a null value
        // gives "null".
        param["staffId"] = getUser()?.STAFF_ID.toString()
        // Row bounds 0 to 1 cap the result at one order, which getMcDz reads as dzList[0].
        param["MIN_ROWS"] = "0"
        param["MAX_ROWS"] = "1"
        return param
    }

    /**
     * Last step before quick prescribing: nothing opens unless the doctor confirms the patient is
     * a revisit.
     */
    internal fun startAc(userInfo: AccessPatientBean) {
        KYDialogUtils.showKYDialog(
            this,
            "请确认患者为复诊患者？",
            R.layout.view_dialog_search_patient_layout,
            "取消",
            "已确认",
            object :

                KYDialogUtils.IDialogClickListener {

                // Passes only the patient's PATIENT_ID, under the literal key
                // QUICK_PATIENT_INFO_KEY, to the prescribing screen.
                override fun onOkClickListener() { // 确定跳转到快速开方页面

                    val intent = Intent(this@FollowUpPlanListDetailActivity, QuickPrescribingActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtras(
                        arrayOf<Pair<String, Any?>>(
                            "QUICK_PATIENT_INFO_KEY" to userInfo.PATIENT_ID
                        ).toBundle()
                    )
                    startActivity(intent)
                }

                // Cancel only closes the dialog and leaves the doctor on this screen.
                override fun onCancelkListener() {
                }
            }
        )
    }

    /**
     * Left empty, since all setup runs in initEvent.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {

    }
}
