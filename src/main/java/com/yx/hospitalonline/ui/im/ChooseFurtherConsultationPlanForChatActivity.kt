/*
 * Lets a clinician choose how a patient's follow-up revisit happens and who handles it, then
 * publishes it as a follow-up task and can announce it in a chat. initEvent reads the intent
 * extras, fills in the revisit staff, links the radio group to mType and the two panels, and
 * starts the patient lookup in the background. rightClick checks the input for the chosen mType
 * and needs the patient id from that lookup before it calls releaseTask. On success, releaseTask
 * builds an IMExtraBean from the new task id, the staff and a summary, sends it to mTargetId when
 * isSend is set, and finishes with RESULT_OK. onActivityResult with request code 100 swaps in the
 * staff picked in the chooser.
 */
package com.yx.hospitalonline.ui.im

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ReleasePlanResult
import com.yx.hospitalonline.bean.result.TaskItemDatas
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_choose_further_consultation.*

/**
 * Description:选择复诊方案
 */
@SuppressLint("SetTextI18n")
class ChooseFurtherConsultationPlanForChatActivity : BaseActivity() {
    // Intent extra keys that callers use to pass the chat target id, the send flag and the
    // IMExtraBean.
    companion object {
        val TARGET_ID = "TARGET_ID"
        val IS_SEND_KEY = "IS_SEND_KEY"
        val IM_EXTRA_KEY = "IM_EXTRA_KEY"
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_further_consultation

    // 0 means no choice yet; 1 and 2 come from the top radio buttons, 3 and 4 from the online and
    // offline buttons that also need check items; rightClick turns each into the REVISIT_TYPE with
    // the same digit.
    private var mType = 0
    // Holds only the chosen revisit staff; the TaskItemDatas built in rightClick carries the type
    // and check items.
    private var mTid: TaskItemDatas = TaskItemDatas()
    private var mTargetId = ""
    private var isSend = false
    private var mIMExtraBean: IMExtraBean = IMExtraBean()
    // Starts as "" and is set only by a successful getUserPatient call.
    private var mPatientId: String? = ""
    override fun initEvent() {
        mTargetId = intent.getStringExtra(TARGET_ID) ?: ""
        isSend = intent.getBooleanExtra(IS_SEND_KEY, false)
        // When EXPERT_TYPE is "5", both rate branches leave mTid empty, so types 3 and 4 fail the
        // staff check until someone is picked in the chooser; other users default to themselves as
        // revisit staff.
        when {
            getUser()?.EXPERT_TYPE == "5" -> when (getUser()?.RATES_TYPE) {
                "16", "18" -> {
                }
                else -> {
                }
            }
            else -> {
                // toString() on a nullable chain gives the text "null" instead of null, so these
                // fields are never null strings.
                mTid.restaffName = getUser()?.STAFF_NAME.toString()
                mTid.restaffDepName = getUser()?.DEP_NAME.toString()
                mTid.restaffDepId = getUser()?.DEP_ID.toString()
                mTid.restaffId = getUser()?.STAFF_ID.toString()
            }
        }
        // This bean supplies userId and idCard for the lookup, plus the patient fields copied into
        // the chat message.
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean

        // Only rb_offline and rb_online switch panels; the two top buttons change mType but leave
        // the panels as they were last set.
        rg_fz.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_offline -> {
                    mType = 4
                    ll_online.visibility = View.GONE
                    ll_offline.visibility = View.VISIBLE
                }
                R.id.rb_offline_top -> {
                    mType = 2
                }
                R.id.rb_online -> {
                    mType = 3
                    ll_online.visibility = View.VISIBLE
                    ll_offline.visibility = View.GONE
                }
                R.id.rb_online_top -> {
                    mType = 1
                }
            }
        }

        // Both labels start from the default staff name, which is empty for EXPERT_TYPE "5" users.
        tv_choose_doc_online.text = "复诊医护：${mTid.restaffName}"
        tv_choose_doc_online.click {
            // Request code 100 is the one onActivityResult checks for.
            ChooseDocForFzActivity.startChooseDepOrDocActivity(this, getUser()?.ORG_ID.toString(), 100)
        }

        tv_choose_doc_offline.text = "复诊医护：${mTid.restaffName}"
        tv_choose_doc_offline.click {
            ChooseDocForFzActivity.startChooseDepOrDocActivity(this, getUser()?.ORG_ID.toString(), 100)
        }

        // The lookup is asynchronous, so rightClick can run before it returns.
        getUserPatient()
    }

    /**
     * 获取患者信息
     */
    private fun getUserPatient() {
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "getUserPatient"
        map["userId"] = mIMExtraBean.userId.toString()
        map["idCard"] = mIMExtraBean.idCard.toString()
        getData(map, UserPatientResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val userPatientResult = successResult as UserPatientResult
                userPatientResult.list.apply {
                    // Only the first patient record is used; an empty list or an error leaves
                    // mPatientId unchanged.
                    if (size > 0) {
                        mPatientId = this[0].PATIENT_ID
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    // Checks run in this order: a type is chosen, then check items and staff (types 3 and 4 only),
    // then the patient id. Example: type 3 with check items and staff set but no patient id yet
    // shows a toast, restarts the lookup and returns, and a later tap goes through.
    override fun rightClick() {
        super.rightClick()
        // A new object on each tap keeps values from an earlier attempt from carrying over.
        val tid = TaskItemDatas()
        when (mType) {
            1 -> {
                tid.itemType = "4"//线上复诊
                tid.revisitType = "1"
            }
            2 -> {
                tid.itemType = "4"
                tid.revisitType = "2"
            }
            3 -> {
                if (et_online.text.isNullOrEmpty()) {
                    toast("请填写检查项目")
                    return
                }
                if (mTid.restaffId.isNullOrEmpty()) {
                    toast("请选择医护")
                    return
                }
                tid.itemType = "4"//线上复诊
                tid.revisitType = "3"
                tid.checkItems = et_online.text.toString()
            }
            4 -> {
                if (et_offline.text.isNullOrEmpty()) {
                    toast("请填写检查项目")
                    return
                }
                if (mTid.restaffId.isNullOrEmpty()) {
                    toast("请选择医护")
                    return
                }
                tid.itemType = "4"
                tid.revisitType = "4"
                tid.checkItems = et_offline.text.toString()
            }
            else -> {
                toast("请选择复诊形式")
                return
            }
        }
        if (mPatientId.isNullOrEmpty()) {
            toast("患者信息获取中，请稍后再试")
            getUserPatient()
            return
        }
        releaseTask(tid)
    }

    /**
     * 发布随访任务
     */
    private fun releaseTask(tid: TaskItemDatas) {
        val map = HashMap<String, String>()
        map["method"] = "releaseTask"
        map["service"] = "followUpTaskService"
        map["STAFF_ID"] = getUser()?.STAFF_ID.toString()
        // The task type is fixed at "4", the same as the itemType that every branch of rightClick
        // sets.
        map["TASK_TYPE"] = "4"
        map["REVISIT_TYPE"] = tid.revisitType.toString()
        // Stays "" until getUserPatient returns a non-empty list; rightClick does not release
        // before that lookup has set an id.
        map["PATIENT_ID"] = mPatientId.toString()
        // For types 1 and 2 checkItems is never set, so whatever TaskItemDatas holds by default is
        // sent.
        map["CHECK_ITEMS"] = tid.checkItems.toString()
        // Staff comes from mTid for every type, including 1 and 2, which skip the staff check.
        map["RESTAFF_ID"] = mTid.restaffId.toString()
        map["RESTAFF_DEP_ID"] = mTid.restaffDepId.toString()

        getData(map, ReleasePlanResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val releasePlanResult = successResult as ReleasePlanResult
                val taskRecordIdList = releasePlanResult.TASK_RECORD_ID_LIST
                val iMExtraBean = IMExtraBean()
                // The first id in the returned list becomes the chat message's taskId.
                iMExtraBean.taskId = taskRecordIdList[0]
                iMExtraBean.planId = ""
                iMExtraBean.restaffName = mTid.restaffName.toString()
                iMExtraBean.restaffDepName = mTid.restaffDepName.toString()
                iMExtraBean.name = mIMExtraBean.name.toString()
                iMExtraBean.age = mIMExtraBean.age.toString()
                iMExtraBean.srcType = mIMExtraBean.srcType.toString()
                iMExtraBean.sex = mIMExtraBean.sex.toString()
                iMExtraBean.msgTitle = "复查复诊"
                // srcId comes from the incoming bean's dzId.
                iMExtraBean.srcId = mIMExtraBean.dzId.toString()
                // The staff is copied into tid before it is serialized, so fcfzContent carries
                // type, check items and staff in one JSON.
                tid.restaffDepId = mTid.restaffDepId.toString()
                tid.restaffId = mTid.restaffId.toString()
                tid.restaffName = mTid.restaffName.toString()
                tid.restaffDepName = mTid.restaffDepName.toString()
                iMExtraBean.fcfzContent = tid.toJson()
                // Turns the revisit type into a readable summary; types 3 and 4 also list the
                // check items entered.
                when (tid.revisitType) {
                    "1" -> {
                        iMExtraBean.msgContent = "直接线上复诊"
                    }
                    "2" -> {
                        iMExtraBean.msgContent = "直接到院复诊"
                    }
                    "3" -> {
                        iMExtraBean.msgContent = "先到院检查，并线上复诊，检查项目：${tid.checkItems}"
                    }
                    "4" -> {
                        iMExtraBean.msgContent = "先到院检查，并院内复诊，检查项目：${tid.checkItems}"
                    }
                }
                // The message goes out only when the caller passed IS_SEND_KEY as true; the
                // callbacks are empty, so setResult and back run without waiting for delivery.
                if (isSend ?: false) {
                    IMManager.getInstance()
                            .sendFollowUpReClinicMessage(mTargetId, iMExtraBean, mIMExtraBean.srcType.toString(), object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(p0: Message?) {
                                }

                                override fun onSuccess(p0: Message?) {
                                }

                                override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
                                }
                            })
                }
                setResult(Activity.RESULT_OK)
                back()
            }

            // On failure the screen stays open with no message, and the user can tap again.
            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    // The chooser returns a TaskItemDatas under the extra key "data".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Replaces every doctor field at once; both panel labels are refreshed to the new name.
            mTid = data?.getSerializableExtra("data") as TaskItemDatas
            tv_choose_doc_online.text = "复诊医护：${mTid.restaffName}"
            tv_choose_doc_offline.text = "复诊医护：${mTid.restaffName}"
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
