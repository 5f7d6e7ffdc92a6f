/*
 * Shows and edits the chat settings of one IM conversation. The companion launcher packs six
 * strings into intent extras. afterCreate reads them back, shows the avatar and name, and asks
 * IMManager for the conversation's pin state and notification status; each answer sets its switch
 * through setCheckedImmediatelyWithOutEvent rather than through a listener. initEvent attaches
 * listeners that write switch changes back through IMManager. It also makes a header click open
 * PatientInfoActivity with values taken from the same extras.
 */
package com.yx.hospitalonline.ui.message

import android.content.Context
import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.patient.PatientInfoActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.startActivityWithExtra
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_message_setting.*

class MessageSettingActivity : BaseActivity() {
    // Extra keys shared by the launcher, which writes them, and by afterCreate and initEvent,
    // which read them back from the intent.
    companion object{
        val USER_NAME = "USER_NAME"
        val TARGET_ID = "TARGET_ID"
        val AVATAR_KEY = "AVATAR_KEY"
        val REL_ID = "REL_ID"
        val ID_CARD = "ID_CARD"
        val USER_PHONE_KEY  = "USER_PHONE_KEY"
        /**
         * Takes all six values as non-null Strings; relId, idCard and userPhone are read again
         * only when the header is clicked.
         */
        fun startMessageSettingActivity(context: Context,targetId: String,mTitle: String,avatar: String,relId: String,idCard: String,userPhone: String) {
            context.startActivityWithExtra<MessageSettingActivity>(
                TARGET_ID to targetId,
                USER_NAME to mTitle,
                AVATAR_KEY to avatar,
                REL_ID to relId,
                ID_CARD to idCard,
                USER_PHONE_KEY to userPhone
            )
        }
    }
    val mIMManager by lazy { IMManager.getInstance() }
    // Stays empty until afterCreate copies the TARGET_ID extra into it; the initial queries, both
    // switch listeners and the header click all use it as the conversation id.
    var mTargetId = ""
    override fun getLayoutId(): Int = R.layout.activity_message_setting

    override fun afterCreate(savedInstanceState: Bundle?) {
        initTitleBar("聊天设置")
        val userName = intent.getStringExtra(USER_NAME)
        val avatar = intent.getStringExtra(AVATAR_KEY)
        mTargetId = intent.getStringExtra(TARGET_ID)
        civ_header.load(avatar)
        tv_name.text = userName
        // The conversation type is left at IMManager's default
        mIMManager.getConversationIsOnTop(targetId = mTargetId, callback = object : RongIMClient.ResultCallback<Conversation>() {
            override fun onSuccess(conversation: Conversation?) {
                conversation?.apply {
                    // The returned conversation's isTop decides the pin switch; a null
                    // conversation leaves the switch as it is.
                    stv_set_top_layout.setCheckedImmediatelyWithOutEvent(isTop)
                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                errorCode?.apply {
                    // A failed query only shows the error's message, and the switch keeps its
                    // layout default.
                    toast(message)
                }
            }

        })
        mIMManager.getConversationNotificationStatus(targetId = mTargetId, callback = object : RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            override fun onSuccess(status: Conversation.ConversationNotificationStatus?) {
                status?.apply {
                    // Only the two listed states change the switch: NOTIFY leaves it unchecked and
                    // DO_NOT_DISTURB checks it; any other value changes nothing.
                    when(this){
                        Conversation.ConversationNotificationStatus.NOTIFY -> {
                            stv_set_message_not_disturb.setCheckedImmediatelyWithOutEvent(false)
                        }
                        Conversation.ConversationNotificationStatus.DO_NOT_DISTURB -> {
                            stv_set_message_not_disturb.setCheckedImmediatelyWithOutEvent(true)
                        }
                    }
                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
                errorCode?.apply {
                    toast(message)
                }
            }

        })
    }

    override fun initEvent() {
        // Passes the new pin state to IMManager without a callback, so a failed update is not
        // reported and the switch is not reverted.
        stv_set_top_layout.setSwitchCheckListener { button, checked ->
            mIMManager.setConversationItemTop(targetId = mTargetId, isTop = checked)
        }
        // A checked switch asks for do-not-disturb. Success and failure are both shown only as a
        // toast, and on an error the switch stays in its new position.
        stv_set_message_not_disturb.setSwitchCheckListener { button, checked ->
            mIMManager.setConversationNotificationStatus(targetId = mTargetId, isDisturb = checked, callback = object : RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                override fun onSuccess(p0: Conversation.ConversationNotificationStatus?) {
                    toast("设置成功")
                }

                override fun onError(p0: RongIMClient.ErrorCode) {
                    toast("设置失败" + p0.message)
                }

            })
        }
        ll_header_layout.click {
            // Builds an IMExtraBean from the extras but passes only its name. A missing USER_NAME
            // extra turns into the text "null" through toString.
            PatientInfoActivity.startPatientInfoActivity(this,"1",intent.getStringExtra(REL_ID),mTargetId,IMExtraBean().apply {
                name = intent.getStringExtra(USER_NAME)
                idCard = intent.getStringExtra(ID_CARD)
                avatar = intent.getStringExtra(AVATAR_KEY)
                userPhone = intent.getStringExtra(USER_PHONE_KEY)
            }.name.toString())
        }
    }

}
