/*
 * Shows one patient's follow-up history as two tabbed pages, tasks then plans, in a ViewPager
 * driven by a MagicIndicator tab strip. initEvent reads the patient parcel passed under PATIENT,
 * fills the header and builds the pages. It also wires two actions: a popup that opens one of five
 * chat-tool screens for a result, and a quick-prescribing button that first asks the server for an
 * in-progress consultation order. Whenever a launched screen returns RESULT_OK, a
 * FollowUpHisRefreshEvent is posted on RxBus for any subscriber. mPatient is lateinit and set only
 * in initEvent, so the clicks and fragments depend on that having run.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.FollowUpHisRefreshEvent
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.followup.fragment.FollowUpHisLeftFragment
import com.yx.hospitalonline.ui.followup.fragment.FollowUpHisRightFragment
import com.yx.hospitalonline.ui.im.CareReminderForChatActivity
import com.yx.hospitalonline.ui.im.ChooseArticleForChatActivity
import com.yx.hospitalonline.ui.im.ChooseFurtherConsultationPlanForChatActivity
import com.yx.hospitalonline.ui.im.ChooseQuestionnaireForChatActivity
import com.yx.hospitalonline.ui.im.FollowupPlanForChatActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.patient.adapter.FragmentAdapter
import com.yx.hospitalonline.ui.patient.adapter.TabNavigatorAdapter
import com.yx.hospitalonline.ui.workbench.QuickPrescribingActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.IdCard
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView

import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.activity_follow_up_his_layout.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * @Description :随访史
 */
class FollowUpHisActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key whose value must be a parcelable PatientRelBean; initEvent reads it
         * with !!, so starting this screen without the extra throws.
         */
        const val PATIENT = "PATIENT"
    }

    /**
     * Looked up by id on first access, so it must not be touched before the activity's layout is
     * in place.
     */
    private val mViewPager by lazy {
        findViewById<ViewPager>(R.id.pre_viewpager)
    }

    lateinit var mPatient: PatientRelResult.PatientRelBean
    lateinit var mFragmentAdapter: FragmentAdapter
    /**
     * Page titles in page order; the list's size also sets the ViewPager's offscreenPageLimit.
     */
    private val mTitleList = mutableListOf("随访任务", "随访计划")
    override fun getLayoutId(): Int = R.layout.activity_follow_up_his_layout

    /**
     * Filled once in initEvent, left fragment first to match the first title; adding to it again
     * would add extra pages.
     */
    var mFragments: MutableList<Fragment> = ArrayList()

    private val commonNavigator by lazy {
        CommonNavigator(mActivity)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun initEvent() {
        mPatient = intent.getParcelableExtra(PATIENT)!!
        val currentUser = getUser()
        // A null user or any EXPERT_TYPE other than "1" hides the quick-prescribing button;
        // INVISIBLE keeps its space in the layout.
        if (currentUser?.EXPERT_TYPE != "1") {
            tv_quick_pres.visibility = View.INVISIBLE
        }
        // Header shows name, sex text and an age worked out from the ID card number.
        tv_name.text =
            "${mPatient.PATIENT_NAME}    ${CommonUtils.sex2Str(mPatient.PATIENT_SEX)}    ${IdCard.getAgeByIdCard(mPatient.PATIENT_IDCARD)}岁"

        tv_quick_pres.click {
            getMcDz(this, mPatient)
        }

        tv_follow_his.click {
            // Carries the patient's identity into whichever chat-tool screen is chosen below.
            val ib = IMExtraBean()
            ib.idCard = mPatient.PATIENT_IDCARD
            ib.patientId = mPatient.PATIENT_ID
            ib.userId = mPatient.USER_ID
            ib.sex = mPatient.PATIENT_SEX

            val sfTextArray = resources?.getStringArray(R.array.SfList)
            val mSfPopView = CommonBtnPopView(this)
            mSfPopView.addData(sfTextArray?.toMutableList())
            mSfPopView.showPopupWindow()
            // Position indexes the SfList string array; positions 0 to 4 each open one screen, and
            // any other position only dismisses the popup. Every branch uses request code 100,
            // passes IS_SEND_KEY as false, and uses FollowupPlanForChatActivity's keys.
            mSfPopView.setPopItemClick { adapter, view, position ->
                mSfPopView.dismiss()
                when (position) {
                    0 -> {
                        startActivityForResult<FollowupPlanForChatActivity>(
                            100,
                            Pair(FollowupPlanForChatActivity.IS_SEND_KEY, false),
                            Pair(FollowupPlanForChatActivity.IM_EXTRA_KEY, ib)
                        )
                    }
                    1 -> {
                        startActivityForResult<ChooseArticleForChatActivity>(
                            100,
                            Pair(FollowupPlanForChatActivity.IS_SEND_KEY, false),
                            Pair(FollowupPlanForChatActivity.IM_EXTRA_KEY, ib)
                        )
                    }
                    2 -> {
                        startActivityForResult<ChooseFurtherConsultationPlanForChatActivity>(
                            100,
                            Pair(FollowupPlanForChatActivity.IS_SEND_KEY, false),
                            Pair(FollowupPlanForChatActivity.IM_EXTRA_KEY, ib)
                        )
                    }
                    3 -> {
                        startActivityForResult<ChooseQuestionnaireForChatActivity>(
                            100,
                            Pair(FollowupPlanForChatActivity.IS_SEND_KEY, false),
                            Pair(FollowupPlanForChatActivity.IM_EXTRA_KEY, ib)
                        )
                    }
                    4 -> {
                        startActivityForResult<CareReminderForChatActivity>(
                            100,
                            Pair(FollowupPlanForChatActivity.IS_SEND_KEY, false),
                            Pair(FollowupPlanForChatActivity.IM_EXTRA_KEY, ib)
                        )
                    }
                }

            }

        }

        mFragments.add(FollowUpHisLeftFragment().newInstance(mPatient))
        mFragments.add(FollowUpHisRightFragment().newInstance(mPatient))

        mFragmentAdapter = FragmentAdapter(supportFragmentManager, mFragments, mTitleList)
        mViewPager.adapter = mFragmentAdapter
        // With two titles the limit is 2, so both pages stay loaded when the user switches tabs.
        mViewPager.offscreenPageLimit = mTitleList.size

        commonNavigator.adapter = TabNavigatorAdapter(mTitleList, mActivity, mViewPager)
        commonNavigator.isAdjustMode = true
        magic_indicator.navigator = commonNavigator
        // Binds the tab strip to the pager so the selected tab follows swipes.
        ViewPagerHelper.bind(magic_indicator, mViewPager)

    }

    /**
     * Asks for at most one order for this patient's user with status C, R, J or D. If the first
     * row is C or D, a dialog blocks quick prescribing. Otherwise, including an R or J row, the
     * flow goes on to startAc. For example, a single row with STATUS "D" shows the dialog, while a
     * row with "R" opens the confirmation.
     */
    fun getMcDz(mActivity: BaseActivity, userInfo: PatientRelResult.PatientRelBean) {
        mActivity.getData(
            requestMcDzParam(userInfo.USER_ID.toString()),
            McDzResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    // 没有返回记录时可直接进入快速处方
                    // 存在进行中的问诊订单时不能快速处方，可跳转到对应会话
                    val data = (successResult as McDzResult).dzList
                    // An empty list means no matching order, so control falls through to startAc.
                    if (data.isNotEmpty()) {
                        val dzBean = data[0]
                        if (dzBean.STATUS == "C" || dzBean.STATUS == "D") {
                            val messageDialog = KYDialogUtils.showMessageDialog(
                                mActivity as AppCompatActivity,
                                null,
                                "您与该患者有正在进行中的问诊订单，结束后才能进行快速处方",
                                null,
                                "取消"
                            )
                            // The OK button opens the existing chat. It uses a group conversation
                            // keyed by RY_GROUP_ID when that id is non-empty and contains "_", and
                            // otherwise a private chat keyed by the patient's USER_ID.
                            messageDialog.setOnOkButtonClickListener { dialog1, which ->
                                if (!dzBean.RY_GROUP_ID.isNullOrEmpty() && dzBean.RY_GROUP_ID.contains(
                                        "_"
                                    )
                                ) {
                                    IMManager.getInstance().startConversationIM(
                                        mActivity,
                                        Conversation.ConversationType.GROUP, dzBean.RY_GROUP_ID,
                                        userInfo.PATIENT_NAME.toString(), IMExtraBean()
                                    )
                                } else {
                                    IMManager.getInstance().startConversationIM(
                                        mActivity,
                                        Conversation.ConversationType.PRIVATE,
                                        userInfo.USER_ID.toString(),
                                        userInfo.PATIENT_NAME.toString(), IMExtraBean()
                                    )
                                }

                                false
                            }
                                ?.setCancelable(false)
                            // Returning here keeps startAc from running while a blocking order
                            // exists.
                            return

                        }
                    }
                    startAc(userInfo)
                }

                // Both error callbacks do nothing, so a failed request ends the flow with no
                // dialog and no navigation.
                override fun onError() {

                }

            override fun onError(throwable: Throwable?) {

            }

            })
    }

    /**
     * Builds the request for dzService.getMcDz. MIN_ROWS 0 and MAX_ROWS 1 limit the result to a
     * single row. Both list parameters are comma-joined strings, and if there is no current user,
     * staffId becomes the text "null".
     */
    private fun requestMcDzParam(userId: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "dzService"
        map["method"] = "getMcDz"
        map["statusList"] = "C,R,J,D"
        map["opUserId"] = userId
        map["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
        val currentUser = getUser()
        map["staffId"] = currentUser?.STAFF_ID.toString()
        map["MIN_ROWS"] = "0"
        map["MAX_ROWS"] = "1"
        return map
    }

    /**
     * Asks the doctor to confirm a returning patient. Only the OK button opens
     * QuickPrescribingActivity, passing PATIENT_ID under "QUICK_PATIENT_INFO_KEY"; cancel does
     * nothing.
     */
    fun startAc(userInfo: PatientRelResult.PatientRelBean) {
        KYDialogUtils.showKYDialog(
            this,
            "请确认患者为复诊患者？",
            R.layout.view_dialog_search_patient_layout,
            "取消",
            "已确认",
            object : KYDialogUtils.IDialogClickListener {
                override fun onCancelkListener() {
                }

                override fun onOkClickListener() {
                    startActivity<QuickPrescribingActivity>(Pair("QUICK_PATIENT_INFO_KEY", userInfo.PATIENT_ID))
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so RESULT_OK from any screen started for a result
        // triggers the refresh event, while a cancelled screen does not.
        if (resultCode == Activity.RESULT_OK) {
            RxBus.getDefault().post(FollowUpHisRefreshEvent())
        }
    }
}
