/*
 * Lets a staff user write a care reminder for a chat patient and release it as a follow-up task.
 * initEvent reads the target id, the send flag and the IMExtraBean from the intent, then looks up
 * the patient id with getUserPatient. The right-hand action checks the text and the patient id
 * before calling releaseTask. After a successful release, a reminder message carrying the new task
 * id goes to the conversation if the send flag is true, the result is set to OK, and back() is
 * called.
 */
package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ReleasePlanResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.followup.OftenUserListActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.SettingItemView
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import kotlinx.android.synthetic.main.activity_care_reminder.*

class CareReminderForChatActivity : BaseActivity() {
    // These are the intent extra keys for the conversation id, the chat-send flag and the
    // IMExtraBean.
    companion object {
        //咨询会话ID
        val TARGET_ID: String = "TARGET_ID"

        val IS_SEND_KEY = "IS_SEND_KEY"

        val IM_EXTRA_KEY: String = "IM_EXTRA_KEY"
    }


    var mTargetId: String? = ""
    var isSend:Boolean? = false
    var mIMExtraBean: IMExtraBean = IMExtraBean()
    // Stays empty until getUserPatient returns at least one record, and rightClick refuses to
    // release a task while it is empty.
    var mPatientId:String? = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_care_reminder
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    private fun getUserPatient() {
        val map = hashMapOf(
            "service" to "userService",
            "method" to "getUserPatient",
            "userId" to mIMExtraBean.userId.toString(),
            "idCard" to mIMExtraBean.idCard.toString()
        )
        getData(
            map,
            UserPatientResult::class.java,
            object : HttpUtils.onNetworkListener {
                // Only the first returned patient is used. An empty list leaves mPatientId
                // unchanged, and errors are ignored, so a later rightClick triggers a retry.
                override fun onSuccess(successResult: BaseResult<*>) {
                    successResult as UserPatientResult
                    val list = successResult.list
                    if(list.size >0){
                        mPatientId = list[0].PATIENT_ID
                    }
                }

                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    override fun rightClick() {
        super.rightClick()
        // Because also is inline, this return exits rightClick itself.
        et_online.text.toString().also {
            if (it.isEmpty()) {
                toast("请输入关心提醒")
                return
            }
        }
        if (mPatientId.isNullOrEmpty()) {
            toast("患者信息获取中，请稍后再试")
            // Starts another lookup so a later tap can succeed, instead of releasing a task with
            // no patient.
            getUserPatient()
            return
        }
        releaseTask()
    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_often_use).click {
            val intent = Intent(this, OftenUserListActivity::class.java)
            intent.putExtras(arrayOf(OftenUserListActivity.TITLE to "常用语").toBundle())
            startActivityForResult(intent, 200)
        }
        // The extras are read before getUserPatient because its request is built from
        // mIMExtraBean. The launcher must pass an IMExtraBean under IM_EXTRA_KEY for this cast to
        // succeed.
        mTargetId = intent.getStringExtra(TARGET_ID)
        isSend = intent.getBooleanExtra(IS_SEND_KEY,false)
        mIMExtraBean = intent.getSerializableExtra(IM_EXTRA_KEY) as IMExtraBean
        siv_need_back.setBg(R.drawable.shape_white)
        getUserPatient()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> {
                    // The phrase list returns its text under "content". The text replaces the
                    // current input and the cursor moves to its end, so a 6-character phrase puts
                    // the selection at 6.
                    val str = data?.getStringExtra("content")
                    if (!str.isNullOrEmpty()) {
                        et_online.setText(str)
                        et_online.setSelection(str.length)
                    }
                }
            }
        }
    }

    private fun releaseTask() {
        val map = hashMapOf(
            "method" to "releaseTask",
            "service" to "followUpTaskService",
            "STAFF_ID" to getUser()?.STAFF_ID.toString(),
            "TASK_TYPE" to "3",
            "CARE_CONTENT" to et_online.text.toString(),
            "PATIENT_ID" to mPatientId.toString()
        )
        if(siv_need_back.isChecked){
            map["CARE_FEEDBACK"] = "1"
        }else{
            map["CARE_FEEDBACK"] = "0"
        }
        getData(
            map,
            ReleasePlanResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    successResult as ReleasePlanResult
                    val taskRecordIdList = successResult.TASK_RECORD_ID_LIST
                    // 发送im消息回复
                    val bean =  IMExtraBean()
                    bean.apply {
                        taskId = taskRecordIdList[0]
                        planId = ""
                        sex =mIMExtraBean.sex.toString()
                        msgTitle = "关心提醒"
                        name = mIMExtraBean.name.toString()
                        age =mIMExtraBean.age.toString()
                        srcType =mIMExtraBean.srcType.toString()
                        srcId =mIMExtraBean.dzId.toString()
                        msgContent = et_online.text.toString()
                    }
                    when(isSend){
                        true ->{
                            // mTargetId falls back to "" because getStringExtra may have returned
                            // null. The send callbacks are empty, so a failed send does not keep
                            // the screen open.
                            IMManager.getInstance().sendFollowUpRemindMessage(mTargetId ?: "",bean,mIMExtraBean.srcType.toString(),object : IRongCallback.ISendMessageCallback {
                                override fun onAttached(message: Message) {
                                }

                                override fun onSuccess(message: Message) {
                                }

                                override fun onError(
                                    message: Message,
                                    errorCode: RongIMClient.ErrorCode
                                ) {

                                }

                            })
                        }
                        else -> {}
                    }
                    setResult(Activity.RESULT_OK)
                    back()
                }

                // If the release fails, nothing is shown and the screen stays open for another
                // tap.
                override fun onError() {
                }

                override fun onError(e: Throwable) {
                }

            })
    }


}
