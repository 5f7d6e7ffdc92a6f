/*
 * Runs the chat screen for one consultation order. It reads the chat id, title and conversation
 * type from the launching URI and the base message extra bean from the intent. getMcDz then loads
 * the order from the server. Each response rebuilds the order panes in initMcDzData, first from
 * STATUS and then from the signed-in user's EXPERT_TYPE and RATES_TYPE. mMcDzBean and mIMExtraBean
 * are shared by every handler. The send listener writes mIMExtraBean as JSON into each outgoing
 * message's extra, so the accept, refuse, prescription and group-join paths change it before
 * messages go out. getMcDz runs again from onResume and on any incoming information notification,
 * so every server-side change redraws the screen.
 */
package com.yx.hospitalonline.ui.im

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.SendRefuseMessageEvent
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CDSBResult
import com.yx.hospitalonline.bean.result.McDzResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.OrgConfigResult
import com.yx.hospitalonline.ui.im.fragment.KYConversationFragment
import com.yx.hospitalonline.ui.im.message.FirstDiagnosisMessage
import com.yx.hospitalonline.ui.im.message.MedicalRecordMessage
import com.yx.hospitalonline.ui.im.message.RoomMessage
import com.yx.hospitalonline.ui.im.plugin.MedicalRecordPlugin
import com.yx.hospitalonline.ui.message.MessageSettingActivity
import com.yx.hospitalonline.ui.message.MessageSettingForGroupActivity
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.utils.KYDateUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.setTextforegroundColor
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.view.TitleBarView
import com.yx.hospitalonline.view.basepop.ChatPopView
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage
import java.util.Locale
import razerdp.util.SimpleAnimationUtils

/**
 * Hosts the conversation fragment in R.id.container and overlays the order panes on it.
 * BaseActivity supplies the hooks overridden here: getLayoutId, afterCreate, initEvent and
 * rightClick.
 */
class ChatActivity : BaseActivity() {

    /**
     * Holds the first row of the latest getMcDz response and is reassigned on every successful
     * reload. It is lateinit and set only when that list is non-empty, so every click handler that
     * reads it needs a completed load first; getMcDzInitialized exposes that check.
     */
    lateinit var mMcDzBean: McDzResult.McDzBean
    /**
     * Comes from the "consultInfo" extra and is then changed in place by initMcDzData,
     * getOrgConfig, handleIMExtraBean, onActivityResult, joinGroup and the RxBus handler. The same
     * instance goes to the fragment's tools layout, and its JSON is what onSend stamps into
     * outgoing messages.
     */
    lateinit var mIMExtraBean: IMExtraBean
    /**
     * Rebuilt from the order on each initMcDzData call and passed to the fragment together with
     * mIMExtraBean.
     */
    lateinit var mIMPreExtraBean: IMPreExtraBean
    /**
     * Comes from the "targetId" query parameter. requestParam treats an id containing "_"
     * differently, taking the part before the first underscore as the patient id.
     */
    var targetId: String? = ""
    private var mTitle: String? = ""
    /**
     * Set true only when RefuseToDiagnoseActivity returns RESULT_OK. refuseRefuse shows the
     * recommend-doctor dialog while it is true, and both dialog buttons reset it, so the dialog
     * appears once per refusal.
     */
    var isFefuseRefuseResult = false
    /**
     * Created and attached in initEvent. initMcDzData and refuseRefuse call into it, so they rely
     * on initEvent having run before the first order response arrives.
     */
    lateinit var mKYConversationFragment: KYConversationFragment
    private var conversationType: Conversation.ConversationType? = null
    /**
     * Turned true only by a "Y" medicalRecordSignature config in getOrgConfig. Nothing in this
     * class sets it back to false.
     */
    var mMedicalRecordSignature = false
    /**
     * Only the value "0" changes getCaseRecords, making it skip the empty-record check. The empty
     * default takes the record-checking path.
     */
    var mIsDoctorConfirmFurther = ""
    /**
     * Filled by findCdsbInfoByDzId. While it is null or empty, the device report button shows a
     * toast instead of opening the report.
     */
    private var mCdsbNo: String? = ""

    /**
     * The popup is built on first use in rightClick, by which time mActivity is available.
     */
    private val mChatPopView: ChatPopView by lazy {
        ChatPopView(mActivity)
    }

    companion object {
        val TAG = "ChatActivity.java"
        /**
         * The request code for the refusal screen, matched in onActivityResult to set
         * isFefuseRefuseResult.
         */
        val REFUSE_REQUEST_CODE = 1001
    }

    /**
     * Overridden with an empty body, so this screen runs nothing at this hook.
     */
    override fun clearAllFragmentExistBeforeCreate() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Null when the intent has no data URI or lacks the parameter. requestParam later asserts
        // it non-null.
        targetId = intent.data?.getQueryParameter("targetId")
        mTitle = intent.data?.getQueryParameter("title")
        // The last path segment is uppercased and matched by name, so a URI ending in "group"
        // yields GROUP. valueOf throws for any segment that is not a ConversationType name,
        // including the text "null" produced when the URI or segment is missing.
        conversationType =
            Conversation.ConversationType.valueOf(intent.data?.lastPathSegment?.uppercase(Locale.US).toString())
        // Passes the parsed id and type to IMManager before any order request is made.
        IMManager.getInstance().keepChatType(targetId, conversationType!!)

        // The order is loaded only when extras exist, because initMcDzData writes into
        // mIMExtraBean. Without extras, the error dialog closes the screen.
        if (intent.extras != null) {
            // The serialized bean becomes the base of every message extra sent from this screen.
            mIMExtraBean = intent.getSerializableExtra("consultInfo") as IMExtraBean

            getMcDz()
        } else {
            showError()
        }
    }

    /**
     * Fetches the order with a loading indicator. On success it closes the keyboard, keeps the
     * first row, starts the device lookup, redraws the panes and then loads the org config. An
     * empty list leads to the error dialog, and either error overload leads to the network dialog
     * that leaves the screen.
     */
    fun getMcDz() {
        getDataLoading(requestParam(), McDzResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                closeSoftInput()
                val dzList = (successResult as McDzResult).dzList

                if (dzList.isNotEmpty()) {
                    // requestParam caps the result at one row, so index 0 is the whole answer.
                    mMcDzBean = dzList[0]

                    // Started before initMcDzData and independent of it. Its response only toggles
                    // the two report tabs and mCdsbNo.
                    findCdsbInfoByDzId()

                    initMcDzData(mMcDzBean)
                    // Runs after initMcDzData, so the signature flag lands on a bean that has
                    // already been filled from the order.
                    getOrgConfig()
                } else {
                    showError()
                }
            }

            override fun onError(e: Throwable) {
                // Both onError overloads end the same way: a dialog that closes the screen.
                showNetWorkDialog()
            }

            override fun onError() {
                showNetWorkDialog()
            }
        })
    }

    /**
     * 获取网络数据失败弹框
     */
    fun showNetWorkDialog() {
        // The dialog cannot be cancelled, so dismissing it always goes through OK, which calls
        // back() and leaves the chat.
        val msg = getString(R.string.msg_error_network)

        KYDialogUtils.showMessageDialog(this, null, msg, null)
            .setOnOkButtonClickListener { baseDialog, v ->
                baseDialog.doDismiss()
                back()
                false
            }
            .setCancelable(false)
    }

    /**
     * 接诊结束和恢复接诊
     */
    fun endStatusOrResumeStatus(type: FINISH_RESUME) {
        // Shows loading, then sends a dzService call whose method is chosen by type: endStatus for
        // FINISH and resumeStatus for RESUME. EndOrResumeConsultListener receives both the request
        // map and this activity to handle the result.
        showLoading()

        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "dzService"

        when (type) {
            FINISH_RESUME.FINISH -> hashMap["method"] = "endStatus"
            FINISH_RESUME.RESUME -> hashMap["method"] = "resumeStatus"
        }

        // toString turns a null DZ_ID into the text "null" instead of leaving the key out.
        hashMap["dzId"] = mMcDzBean.DZ_ID.toString()

        getData(
            hashMap,
            BaseResult::class.java,
            EndOrResumeConsultListener(hashMap, this)
        )
    }

    //订单异常
    private fun showError() {
        // A non-cancellable notice whose only button calls back(). It is used when the intent has
        // no extras, when the order list is empty and when STATUS is empty.
        MessageDialog.show(this, "提示", "订单异常", "确定")
            .setOnOkButtonClickListener { baseDialog, v ->
                baseDialog.doDismiss()
                back()
                false
            }
            .setCancelable(false)
    }

    //接诊超时
    private fun orderTimeOut() {
        // Switches the screen to the timed-out state. It shows the cancel tips with the timeout
        // title and hides the restore button, timer, status bar and accept/reject overlay. It runs
        // for an "R" order with no START_TIME and for a "D" order whose acceptance window has
        // passed.
        val cl_cancel_order_tips_layout =
            findViewById<LinearLayout>(R.id.cl_cancel_order_tips_layout)
        cl_cancel_order_tips_layout.visibility = View.VISIBLE

        val tv_cancel_title = findViewById<TextView>(R.id.tv_cancel_title)
        tv_cancel_title.text = getString(R.string.string_order_timeout)

        val btn_restore_interrogation = findViewById<Button>(R.id.btn_restore_interrogation)
        btn_restore_interrogation.visibility = View.GONE

        val fl_time_layout = findViewById<FrameLayout>(R.id.fl_time_layout)
        fl_time_layout.visibility = View.GONE

        val order_status_layout = findViewById<LinearLayout>(R.id.order_status_layout)
        order_status_layout.visibility = View.GONE

        val cl_tips_layout = findViewById<ConstraintLayout>(R.id.cl_tips_layout)
        cl_tips_layout.visibility = View.GONE

        // Rehabilitation-type (DZ_KFGL_ZX) orders also lose the title bar's right-side "more"
        // entry.
        if (mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
            val titleView = findViewById<TitleBarView>(R.id.titleView)
            titleView.setRightVisibi(false)
        }
    }

    /**
     * Builds the getMcDz query. The filter depends on whether targetId contains "_", the
     * conversation type, EXPERT_TYPE and, for type "5", RATES_TYPE. For example, targetId "12_ab"
     * in a private chat with EXPERT_TYPE "2" gives patientId "12", dzTypeList "DZ_ZX_TXT,DZ_HL_ZX"
     * and opUserId "12_ab". An EXPERT_TYPE outside 1, 2, 3 and 5 adds neither dzTypeList nor
     * opUserId.
     */
    private fun requestParam(): HashMap<String, Any> {
        val requestParam = HashMap<String, Any>()
        requestParam["service"] = "dzService"
        requestParam["method"] = "getMcDz"
        // Only orders in these four status codes are returned. They are the same codes
        // initMcDzData branches on.
        requestParam["statusList"] = "C,R,J,D"

        // The !! requires targetId to be present; a missing query parameter throws here.
        if (targetId!!.contains("_")) {
            if (!targetId.isNullOrEmpty() && targetId.toString().contains("_")) {
                // split keeps the text before the first underscore, so "12_ab_c" gives patientId
                // "12".
                requestParam["patientId"] = targetId.toString().split("_")[0]
            }

            if (conversationType == Conversation.ConversationType.GROUP) {
                if (!targetId.toString().contains("_")) {
                    requestParam["dzId"] = targetId!!
                    requestParam["dzTypeList"] = "DZ_KFGL_ZX"
                }
            } else {
                // EXPERT_TYPE "2" and "3" build the same filter. Under "5", RATES_TYPE "18" sets
                // only the type list and sends no opUserId.
                when (getUser()?.EXPERT_TYPE) {
                    "1" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
                        requestParam["opUserId"] = targetId!!
                    }
                    "2" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_HL_ZX"
                        requestParam["opUserId"] = targetId!!
                    }
                    "3" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_HL_ZX"
                        requestParam["opUserId"] = targetId!!
                    }
                    "5" -> {
                        when(getUser()?.RATES_TYPE){
                            "16" -> {
                                requestParam["dzTypeList"] = "DZ_HL_ZX"
                                requestParam["opUserId"] = targetId!!
                            }
                            "18" -> requestParam["dzTypeList"] = "DZ_KFGL_ZX"
                        }
                    }
                }
            }
        } else {
            // Without an underscore no patientId is sent. A group chat instead treats the whole id
            // as the order id and restricts the type to DZ_KFGL_ZX.
            if (conversationType == Conversation.ConversationType.GROUP) {
                requestParam["dzId"] = targetId!!
                requestParam["dzTypeList"] = "DZ_KFGL_ZX"
            } else {
                when (getUser()?.EXPERT_TYPE) {
                    "1" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_FZ"
                        requestParam["opUserId"] = targetId!!
                    }
                    "2" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_HL_ZX"
                        requestParam["opUserId"] = targetId!!
                    }
                    "3" -> {
                        requestParam["dzTypeList"] = "DZ_ZX_TXT,DZ_HL_ZX"
                        requestParam["opUserId"] = targetId!!
                    }
                    "5" -> {
                        when(getUser()?.RATES_TYPE){
                            "16" -> {
                                requestParam["dzTypeList"] = "DZ_HL_ZX"
                                requestParam["opUserId"] = targetId!!
                            }
                            "18" -> requestParam["dzTypeList"] = "DZ_KFGL_ZX"
                        }
                    }
                }
            }
        }

        // With no signed-in user this becomes the text "null".
        requestParam["staffId"] = getUser()?.STAFF_ID.toString()
        // MIN_ROWS 0 and MAX_ROWS 1 page the result down to the single row that getMcDz reads.
        requestParam["MIN_ROWS"] = "0"
        requestParam["MAX_ROWS"] = "1"
        return requestParam
    }

    // Any incoming InformationNotificationMessage triggers a refetch, so order state changes
    // made on the other side redraw the screen. It is set while the chat is in front only: the
    // IM keeps one such listener, and the message tab sets its own when it shows again.
    private val mReceiveListener = RongIMClient.OnReceiveMessageListener { message, _ ->
        if (message.content is InformationNotificationMessage) {
            getMcDz()
        }
        false
    }

    override fun initEvent() {
        // Registration lets eventRefreshIMListBus receive SendRefuseMessageEvent. onDestroy
        // removes it, so the pair must stay together.
        RxBus.getDefault().register(this)

        // The fragment is committed asynchronously, but the field is assigned at once, so later
        // calls reach the same instance.
        mKYConversationFragment = KYConversationFragment()
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.container, mKYConversationFragment)
        beginTransaction.commit()

        // Returning true consumes touches that reach the layout itself, so they do not fall
        // through to the chat beneath. Its own child buttons still receive their touches first.
        findViewById<ConstraintLayout>(R.id.cl_tips_layout).setOnTouchListener { v, event ->
            //屏蔽点击cl_tips_layout背景
            return@setOnTouchListener true
        }

        // After confirmation, the signed-in user's type chooses the accept call. Type "1" and rate
        // "18" use disposeOrder; types "2" and "3" and rate "16" use nurseDisposeOrder. Any other
        // combination closes the dialog without a request.
        findViewById<TextView>(R.id.tv_reception).click {
            val dialog = KYDialogUtils.showMessageDialog(
                this,
                null,
                "您确定接诊吗?",
                null,
                "取消"
            )
            dialog.setOnOkButtonClickListener { baseDialog, v ->
                when (getUser()?.EXPERT_TYPE) {
                    "1" -> {
                        disposeOrder(true)
                    }
                    "2" -> {
                        nurseDisposeOrder(true)
                    }
                    "3" -> {
                        nurseDisposeOrder(true)
                    }
                    "5" -> {
                        when(getUser()?.RATES_TYPE){
                            "16" -> {
                                nurseDisposeOrder(true)
                            }
                            "18" -> disposeOrder(true)
                        }
                    }
                }
                false
            }
        }

        // Opens the refusal form with the order id, chat id and order type for a result.
        // onActivityResult only records that the form returned OK; the redraw happens on the
        // following reload.
        findViewById<TextView>(R.id.tv_reject).click {
            val intent = Intent(this@ChatActivity, RefuseToDiagnoseActivity::class.java)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    RefuseToDiagnoseActivity.DID_KEY to mMcDzBean.DZ_ID,
                    RefuseToDiagnoseActivity.TARGET_ID_KEY to targetId,
                    RefuseToDiagnoseActivity.SRC_TYPE to mMcDzBean.DZ_TYPE
                ).toBundle()
            )
            startActivityForResult(intent, REFUSE_REQUEST_CODE)
        }

        // Registers a listener on the shared RongIM instance, which onDestroy clears. Each
        // outgoing message first passes through handleIMExtraBean, which changes mIMExtraBean
        // itself. Text, image, medical-record, voice, high-quality voice and
        // information-notification content then get the bean's JSON as their extra.
        RongIM.getInstance().setSendMessageListener(object : RongIM.OnSendMessageListener {
            override fun onSend(message: Message): Message {
                // Reads mIMExtraBean, so nothing may be sent before it is assigned in afterCreate.
                val bean: IMExtraBean = handleIMExtraBean(mIMExtraBean)
                val content: MessageContent? = message.content

                // The extra is a snapshot of the whole bean at send time, including its current
                // status, dzId and prescription fields.
                if (content is TextMessage) {
                    content.extra = bean.toJson()
                    Log.d(TAG, "onSent-TextMessage:  $content")
                } else if (content is ImageMessage) {
                    content.extra = bean.toJson()
                    Log.d(TAG, "onSent-ImageMessage:  $content")
                } else if (content is MedicalRecordMessage) {
                    content.extra = bean.toJson()
                    Log.d(TAG, "onSent-MedicalRecordMessage:  $content")
                } else if (content is FirstDiagnosisMessage) {
                    Log.d(TAG, "onSent-MedicalRecordMessage:  $content")
                } else if (content is VoiceMessage) {
                    content.extra = bean.toJson()
                    Log.d(TAG, "onSent-->:  $content")
                } else if (content is HQVoiceMessage) {
                    content.extra = bean.toJson()
                    Log.d(TAG, "onSent-->:  $content")
                } else if (content is InformationNotificationMessage) {
                    content.extra = bean.toJson()
                    Log.e(TAG, "onSent-InformationNotificationMessage:  $content")
                } else if (content is RoomMessage) {
                    Log.e(TAG, "onSent-RoomMessage:  ${content.toJson()}")
                } else if (content is HQVoiceMessage) {
                    content.extra = bean.toJson()
                    Log.e(TAG, "onSent-hqVoiceMessage:  ${content.toJson()}")
                } else {
                    Log.d(TAG, "onSent-其他消息，自己来判断处理")
                }

                // The same Message is returned, so the extras set on its content above are what
                // get sent.
                return message
            }

            // There is no post-send handling; the error code is ignored.
            override fun onSent(message: Message, p1: RongIM.SentMessageErrorCode?): Boolean {
                return false
            }
        })

        // Opens the patient's case records with user id, name and the order's staff id.
        // FLAG_ACTIVITY_NEW_TASK is set on this and the next three report intents.
        findViewById<TextView>(R.id.tv_blzl).click {
            val intent = Intent(this@ChatActivity, CaseRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to mMcDzBean.USER_ID,
                    "patientName" to mMcDzBean.USER_NAME,
                    "staffId" to mMcDzBean.STAFF_ID
                ).toBundle()
            )
            startActivity(intent)
        }

        // Same pattern as the case records, for the visit records, without a staff id.
        findViewById<TextView>(R.id.tv_jzjl).click {
            val intent = Intent(this@ChatActivity, MedicalRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to mMcDzBean.USER_ID,
                    "patientName" to mMcDzBean.USER_NAME
                ).toBundle()
            )
            startActivity(intent)
        }

        // Opens prescription records for the same patient id and name.
        findViewById<TextView>(R.id.tv_cfjl).click {
            val intent = Intent(this@ChatActivity, PresRecordsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to mMcDzBean.USER_ID,
                    "patientName" to mMcDzBean.USER_NAME
                ).toBundle()
            )
            startActivity(intent)
        }

        // Opens inspection reports. This tab and the device report tab are shown alternately by
        // findCdsbInfoByDzId.
        findViewById<TextView>(R.id.tv_jyjcbg).click {
            val intent = Intent(this@ChatActivity, InspectReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "userId" to mMcDzBean.USER_ID,
                    "patientName" to mMcDzBean.USER_NAME
                ).toBundle()
            )
            startActivity(intent)
        }

        // Blocked with a toast until findCdsbInfoByDzId has stored a device number. Otherwise the
        // number is the only extra passed to the report screen.
        findViewById<TextView>(R.id.tv_cdsbbg).click {
            if (mCdsbNo.isNullOrEmpty()){
                toast("患者还未绑定设备，提醒患者收到设备后尽快绑定")

                return@click
            }

            val intent = Intent(this@ChatActivity, WearableDeviceReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(
                arrayOf<Pair<String, Any?>>(
                    "cdsbNo" to mCdsbNo
                ).toBundle()
            )
            startActivity(intent)
        }
    }

    /**
     * Reloads the order every time the chat comes to the front, so changes made on another screen
     * or the server are redrawn. The listener installed here is removed again in onPause.
     */
    override fun onResume() {
        getMcDz()
        RongIM.setOnReceiveMessageListener(mReceiveListener)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        RongIM.setOnReceiveMessageListener(null)
    }

    //更多
    override fun rightClick() {
        // Returns until the extra bean exists, because the settings entries read its avatar.
        super.rightClick()
        if (!::mIMExtraBean.isInitialized)
            return

        // The popup opens anchored to the title bar's right text, aligned END|BOTTOM with an alpha
        // animation.
        mChatPopView.popupGravity = Gravity.END or Gravity.BOTTOM
        mChatPopView.setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true))
        mChatPopView.showPopupWindow(findViewById<TextView>(R.id.tv_right_text))

        // The item handler is set again on each show. Position 0 opens chat settings and 1 opens
        // ReportActivity; any other position only dismisses the popup.
        mChatPopView.setPopItemClick { adapter, view, position ->
            mChatPopView.dismiss()
            when (position) {
                0 -> {
                    // DZ_KFGL_ZX orders open the group settings with team and group fields. All
                    // other types open single-chat settings.
                    when (mMcDzBean.DZ_TYPE) {
                        "DZ_KFGL_ZX" -> {
                            //群消息设置
                            MessageSettingForGroupActivity.startMessageSettingForGroupActivity(
                                this@ChatActivity,
                                targetId.toString(),
                                mTitle.toString(),
                                mIMExtraBean.avatar.toString(),
                                mMcDzBean.USER_NAME.toString(),
                                mMcDzBean.STAFF_PATIENT_REL_ID,
                                mMcDzBean.USER_ID_CARD.toString(),
                                mMcDzBean.CALL_PHONE.toString(),
                                mMcDzBean.KF_TEAM_ID.toString(),
                                mMcDzBean.RY_GROUP_ID,
                                mMcDzBean.RY_GROUP_NAME,
                                mMcDzBean.USER_ID, mMcDzBean.USER_SEX.toString()
                            )
                        }
                        else -> {
                            //单聊消息设置
                            MessageSettingActivity.startMessageSettingActivity(
                                this@ChatActivity,
                                targetId.toString(),
                                mTitle.toString(),
                                mIMExtraBean.avatar.toString(),
                                mMcDzBean.STAFF_PATIENT_REL_ID,
                                mMcDzBean.USER_ID_CARD.toString(),
                                mMcDzBean.CALL_PHONE.toString()
                            )
                        }
                    }
                }
                1 -> {
                    val intent = Intent(this@ChatActivity, ReportActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@ChatActivity.startActivity(intent)
                }
            }
        }
    }

    /**
     * 初始化接诊数据
     */
    @SuppressLint("SetTextI18n")
    fun initMcDzData(mcDzBean: McDzResult.McDzBean) {
        // Every reload starts by enabling the extension area and hiding all four order panes. This
        // way panes left from an earlier status do not linger; the STATUS branches below reveal
        // the right ones.
        mKYConversationFragment.setRangExtensionLayout(true)

        findViewById<LinearLayout>(R.id.order_status_layout).visibility =
            View.GONE
        findViewById<ConstraintLayout>(R.id.cl_tips_layout).visibility =
            View.GONE

        findViewById<LinearLayout>(R.id.cl_cancel_order_tips_layout).visibility =
            View.GONE
        findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.GONE

        // dzId, srcId and roomId all receive DZ_ID, so messages carry the same order id under
        // three keys.
        mIMExtraBean.dzId = mcDzBean.DZ_ID
        mIMExtraBean.idCard = mcDzBean.USER_ID_CARD
        mIMExtraBean.sex = mcDzBean.USER_SEX
        mIMExtraBean.age = mcDzBean.USER_AGE
        mIMExtraBean.name = mcDzBean.USER_NAME
        mIMExtraBean.yb = mcDzBean.isYb
        mIMExtraBean.avatar = mcDzBean.ICON_URL
        mIMExtraBean.userPhone = mcDzBean.CALL_PHONE
        mIMExtraBean.status = mcDzBean.STATUS
        mIMExtraBean.consultCon = mcDzBean.CONSULT_CON
        mIMExtraBean.srcId = mcDzBean.DZ_ID
        mIMExtraBean.staffName = mcDzBean.STAFF_NAME
        mIMExtraBean.roomId = mcDzBean.DZ_ID
        mIMExtraBean.userId = mcDzBean.USER_ID
        mIMExtraBean.patientId = mcDzBean.PATIENT_ID
        mIMExtraBean.groupId = mcDzBean.RY_GROUP_ID

        // Sets the tips text, reject label and srcType for the user's role. For types "1" to "3",
        // DZ_FZ gives "fz", DZ_KFGL_ZX gives "kfgl_zx" and anything else gives "txt". Type "5"
        // gives "hl_zx" for rate "16" and "kfgl_zx" with a "reject receipt" label for "18". Other
        // combinations keep the srcType from consultInfo or the previous load.
        when (getUser()?.EXPERT_TYPE) {
            "1" -> {
                // Type "1" uses the coloring helper with the remark string; the other roles set
                // plain text.
                findViewById<TextView>(R.id.tv_tips).setTextforegroundColor(
                    getString(R.string.string_order_status_tips),
                    getString(R.string.string_order_status_remark)
                )
                findViewById<TextView>(R.id.tv_reject).text = "拒 诊"
                when (mcDzBean.DZ_TYPE) {
                    "DZ_FZ" -> {
                        mIMExtraBean.srcType = "fz"
                    }
                    "DZ_KFGL_ZX" -> {
                        mIMExtraBean.srcType = "kfgl_zx"
                    }
                    else -> {
                        mIMExtraBean.srcType = "txt"
                    }
                }
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_tips).text =
                    getString(R.string.string_order_status_tips)
                findViewById<TextView>(R.id.tv_reject).text = "拒 诊"
                when (mcDzBean.DZ_TYPE) {
                    "DZ_FZ" -> {
                        mIMExtraBean.srcType = "fz"
                    }
                    "DZ_KFGL_ZX" -> {
                        mIMExtraBean.srcType = "kfgl_zx"
                    }
                    else -> {
                        mIMExtraBean.srcType = "txt"
                    }
                }
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_tips).text =
                    getString(R.string.string_order_status_tips)
                findViewById<TextView>(R.id.tv_reject).text = "拒 诊"
                when (mcDzBean.DZ_TYPE) {
                    "DZ_FZ" -> {
                        mIMExtraBean.srcType = "fz"
                    }
                    "DZ_KFGL_ZX" -> {
                        mIMExtraBean.srcType = "kfgl_zx"
                    }
                    else -> {
                        mIMExtraBean.srcType = "txt"
                    }
                }
            }
            "5" -> {
                when (getUser()?.RATES_TYPE) {
                    "16" -> {
                        findViewById<TextView>(R.id.tv_tips).text =
                            getString(R.string.string_order_status_tips_for_nurse)

                        findViewById<TextView>(R.id.tv_reject).text = "拒 诊"
                        mIMExtraBean.srcType = "hl_zx"
                    }
                    "18" -> {
                        findViewById<TextView>(R.id.tv_tips).text = "请认真核实患者资料与购买的康复项目，如不符合接收条件，请点击“拒收”。"
                        findViewById<TextView>(R.id.tv_reject).text = "拒 收"
                        mIMExtraBean.srcType = "kfgl_zx"
                    }
                }
            }
        }

        // toString turns a null EXT into the text "null", which Gson parses to null. The
        // handleSuggestion field then becomes "" below.
        val bean: SuggestBean? = Gson().fromJson(
            (mcDzBean.EXT).toString(), SuggestBean::class.java
        )
        // Built positionally from the order's user, type, source and relation ids and its creation
        // time. The suggestion is the last argument, with empty strings in the three unfilled
        // positions.
        mIMPreExtraBean = IMPreExtraBean(
            mcDzBean.USER_ID,
            mcDzBean.DZ_TYPE,
            mcDzBean.SRC_ID,
            mcDzBean.STAFF_PATIENT_REL_ID,
            "",
            "",
            (mcDzBean.CREATE_TIME).toString(),
            "",
            if (bean == null) "" else bean.handleSuggestion
        )

        // The fragment builds its tools panel from both beans and the order type, so this must
        // follow the field copies above.
        mKYConversationFragment.initToolsLayout(
            mIMExtraBean,
            mIMPreExtraBean,
            mcDzBean.DZ_TYPE
        )

        //刷新IM用户信息缓存
        IMManager.getInstance().refreshUserInfoCacheIM(
            mcDzBean.USER_ID,
            mcDzBean.USER_NAME.toString(), mcDzBean.ICON_URL.toString()
        )

        // Rehabilitation orders title the chat as name plus item in parentheses, so "N" with item
        // "K" becomes "N(K)", and hide the status bar. Other orders title by name and show the
        // bar, which the STATUS branches may hide again.
        if (mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
            findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                View.GONE

            initTitleBar(mMcDzBean.USER_NAME + "(" + mMcDzBean.KF_ITEMS_NAME + ")")
        } else {
            findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                View.VISIBLE

            initTitleBar(mMcDzBean.USER_NAME)
        }

        // Rebound on each reload with the current bean, so finishing always acts on the latest
        // order data.
        val tv_finish: TextView = findViewById(R.id.tv_finish)
        tv_finish.click(FinishConsultClickListener(mcDzBean, this))

        // An empty STATUS leads to the error dialog. It returns after the extras, title and tools
        // have already been applied.
        if (StringUtils.isEmpty(mcDzBean.STATUS)) {
            showError()
            return
        } else if (!StringUtils.isEmpty(mcDzBean.CANCEL_REASON) &&
            mcDzBean.CANCEL_TYPE == "2"
        ) {
            // A cancel reason with CANCEL_TYPE "2" overrides the server status on the bean, so the
            // order is drawn by the "J" refused branch.
            mcDzBean.STATUS = "J"
        }

        // Only R, J, D and C draw a pane. Any other status keeps the reset state from the top of
        // this method.
        when (mcDzBean.STATUS) {
            "R" -> {
                // For "R" the extension area is disabled.
                mKYConversationFragment.setRangExtensionLayout(false)

                // A TRANS_STATUS of "S" with both times present shows the cancel tips pane.
                if ("S" == mcDzBean.TRANS_STATUS
                    && !StringUtils.isEmpty(mcDzBean.START_TIME)
                    && !StringUtils.isEmpty(mcDzBean.END_TIME)
                ) {
                    findViewById<LinearLayout>(R.id.cl_cancel_order_tips_layout).visibility =
                        View.VISIBLE
                }

                // No start time means the order was never taken up, so the timeout state is drawn.
                if (StringUtils.isEmpty(mcDzBean.START_TIME)) {
                    orderTimeOut()
                } else {
                    // TRANS_STATUS "T" shows a closed title and hides the timer instead of a
                    // used-time figure.
                    if ("T" == mcDzBean.TRANS_STATUS) {
                        findViewById<TextView>(R.id.tv_cancel_title).text = "已关闭"

                        findViewById<LinearLayout>(R.id.cl_cancel_order_tips_layout).visibility =
                            View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_time_layout).visibility = View.GONE
                    } else {
                        // Used time is END_TIME minus START_TIME. For example, 10:00 to 11:30
                        // gives 5,400,000 ms, formatted by timestampToHourString. A zero or
                        // negative result leaves the title and restore button unset.
                        val startStamp = KYDateUtils.dateToStamp(mcDzBean.START_TIME.toString())
                        val endStamp = KYDateUtils.dateToStamp(mcDzBean.END_TIME.toString())
                        Logger.d("time $startStamp")

                        val duration = endStamp - startStamp
                        if (duration > 0L) {
                            findViewById<TextView>(R.id.tv_cancel_title).text =
                                "本次问诊已结束，用时" +
                                        KYDateUtils.timestampToHourString(
                                            duration
                                        )

                            findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                                View.GONE

                            // Rehabilitation orders hide the timer and the "more" entry. Others
                            // show both so the consult can be restored.
                            if (mcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
                                findViewById<FrameLayout>(R.id.fl_time_layout).visibility =
                                    View.GONE
                                val titleView: TitleBarView = findViewById(R.id.titleView)
                                titleView.setRightVisibi(false)
                            } else {
                                findViewById<FrameLayout>(R.id.fl_time_layout).visibility =
                                    View.VISIBLE
                                val titleView: TitleBarView = findViewById(R.id.titleView)
                                titleView.setRightVisibi(true)
                            }

                            val btn_restore_interrogation: Button =
                                findViewById(R.id.btn_restore_interrogation)
                            // The restore click is attached only in this positive-duration path.
                            // After confirmation it sends resumeStatus through
                            // endStatusOrResumeStatus.
                            btn_restore_interrogation.click {
                                val dialog: MessageDialog = MessageDialog.show(
                                    this@ChatActivity,
                                    "提示",
                                    "确定恢复该咨询吗?",
                                    "确定",
                                    "取消"
                                )
                                dialog.setOnOkButtonClickListener { baseDialog, v ->
                                    baseDialog.doDismiss()
                                    endStatusOrResumeStatus(FINISH_RESUME.RESUME)
                                    false
                                }
                            }
                        }
                    }
                }
            }
            "J" -> {
                // Refused orders are drawn entirely by refuseRefuse.
                refuseRefuse()
            }
            "D" -> {
                // For "D" the accept/reject overlay is shown and the extension area disabled.
                // Rehabilitation orders get "receive" wording and no "more" entry; others get
                // "accept" wording and a hidden status bar.
                mKYConversationFragment.setRangExtensionLayout(false)
                findViewById<ConstraintLayout>(R.id.cl_tips_layout).visibility =
                    View.VISIBLE

                if (mcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
                    val titleView: TitleBarView = findViewById(R.id.titleView)
                    titleView.setRightVisibi(false)
                    findViewById<TextView>(R.id.tv_chat_date_title).text =
                        "剩余接收时间: "
                    findViewById<TextView>(R.id.tv_reception).text =
                        "接 收"
                } else {
                    val titleView: TitleBarView = findViewById(R.id.titleView)
                    titleView.setRightVisibi(true)
                    findViewById<TextView>(R.id.tv_chat_date_title).text =
                        "剩余接诊时间: "
                    findViewById<TextView>(R.id.tv_reception).text =
                        "接 诊"

                    findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                        View.GONE
                }

                // The remaining time is CREATE_TIME plus the role's window minus now. With a
                // 24-hour window of 86,400,000 ms and an order created three hours ago, duration
                // is 10,800,000 and the countdown shows 75,600,000 ms, or 21 hours. Once duration
                // reaches the window, the timeout state replaces the countdown.
                val dateToStamp = KYDateUtils.dateToStamp(mcDzBean.CREATE_TIME.toString())
                Logger.d("time $dateToStamp")

                val currentTime = System.currentTimeMillis()
                val duration: Long = currentTime - dateToStamp

                when (getUser()?.EXPERT_TYPE) {
                    "1" -> {
                        val expireTime: Long = 24 * 60 * 60 * 1000
                        if (duration < expireTime) {
                            findViewById<TextView>(R.id.tv_chat_date_value).text =
                                KYDateUtils.timestampToString(dateToStamp + expireTime - currentTime)
                        } else {
                            Logger.d("超时。")

                            orderTimeOut()
                        }
                    }
                    "2" -> {
                        val expireTime: Long = 24 * 60 * 60 * 1000
                        if (duration < expireTime) {
                            findViewById<TextView>(R.id.tv_chat_date_value).text =
                                KYDateUtils.timestampToString(dateToStamp + expireTime - currentTime)
                        } else {
                            Logger.d("超时。")

                            orderTimeOut()
                        }
                    }
                    "3" -> {
                        val expireTime: Long = 24 * 60 * 60 * 1000
                        if (duration < expireTime) {
                            findViewById<TextView>(R.id.tv_chat_date_value).text =
                                KYDateUtils.timestampToString(dateToStamp + expireTime - currentTime)
                        } else {
                            Logger.d("超时。")
                            orderTimeOut()
                        }
                    }
                    "5" -> {
                        when (getUser()?.RATES_TYPE) {
                            "16" -> {
                                // DURATION is a count of hours that must be non-null and numeric.
                                // The product is computed as Int before toLong, so it holds up to
                                // 596 hours (2,145,600,000 ms); for example, 48 gives 172,800,000.
                                val expireTime: Long =
                                    (mcDzBean.DURATION!!.toInt() * 60 * 60 * 1000).toLong()
                                if (duration < expireTime) {
                                    findViewById<TextView>(R.id.tv_chat_date_value).text =
                                        KYDateUtils.timestampToString(dateToStamp + expireTime - currentTime)
                                } else {
                                    Logger.d("超时。")
                                    orderTimeOut()
                                }
                            }
                            "18" -> {
                                // Same computation as above, using RECOVERYDURATION in hours for
                                // rate "18".
                                val expireTime: Long =
                                    (mcDzBean.RECOVERYDURATION!!.toInt() * 60 * 60 * 1000).toLong()
                                if (duration < expireTime) {
                                    findViewById<TextView>(R.id.tv_chat_date_value).text =
                                        KYDateUtils.timestampToString(dateToStamp + expireTime - currentTime)
                                } else {
                                    Logger.d("超时。")
                                    orderTimeOut()
                                }
                            }
                        }
                    }
                }
            }
            "C" -> {
                // For "C" the time left until END_TIME is shown only while positive. An end two
                // hours ahead gives 7,200,000 ms in the "ends after" label; a passed end leaves
                // the label as it was.
                val dateToStamp = KYDateUtils.dateToStamp(mcDzBean.END_TIME.toString())
                Logger.d("time $dateToStamp")

                val duration = dateToStamp - System.currentTimeMillis()
                if (duration > 0L) {
                    findViewById<TextView>(R.id.tv_over_time).text =
                        "(" + KYDateUtils.timestampToString(duration) + "后结束)"
                }

                if (mcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
                    findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                        View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                        View.VISIBLE
                }

                // The tools row is shown only for "C" here, and otherwise by joinGroup's success.
                findViewById<RelativeLayout>(R.id.rl_tools).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 接诊或取消接诊
     */
    private fun disposeOrder(status: Boolean, cancelReason: String = "") {
        // Sends sureStatus to accept, or cancelStatus with the reason when status is false. This
        // class only calls it with true. DisposeOrderResultListener receives the flag to handle
        // the outcome.
        showLoading()

        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "dzService"

        if (status) {
            hashMap["method"] = "sureStatus"
        } else {
            hashMap["method"] = "cancelStatus"
            hashMap["cancelReason"] = cancelReason
        }

        hashMap["dzId"] = mMcDzBean.DZ_ID.toString()

        getData(
            hashMap,
            BaseResult::class.java,
            DisposeOrderResultListener(status, this)
        )
    }

    /**
     * Same as disposeOrder, but acceptance uses sureGuidanceStatus with consultType "3". It is
     * chosen for types "2" and "3" and for rate "16".
     */
    private fun nurseDisposeOrder(status: Boolean, cancelReason: String = "") {
        showLoading()

        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "dzService"

        if (status) {
            hashMap["method"] = "sureGuidanceStatus"
            hashMap["consultType"] = "3"
        } else {
            hashMap["method"] = "cancelStatus"
            hashMap["cancelReason"] = cancelReason
        }

        hashMap["dzId"] = mMcDzBean.DZ_ID.toString()

        getData(
            hashMap,
            BaseResult::class.java,
            NurseDisposeOrderResultListener(status, this)
        )
    }

    /**
     * 接收加入群组通知
     */
    fun joinGroup() {
        // Joins the order's IM group as the signed-in user. On success it hides the overlay,
        // enables the extension area, shows the tools row with a fixed 23-hour-59-minute label and
        // marks the extras "C". It then posts a start notice. Errors close nothing and show
        // nothing.
        showLoading()

        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "consultService"
        hashMap["method"] = "join"

        hashMap["userId"] = getUser()?.USER_ID.toString()
        hashMap["groupId"] = mMcDzBean.RY_GROUP_ID
        hashMap["groupName"] = mMcDzBean.RY_GROUP_NAME

        getData(hashMap, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast("接收成功")

                findViewById<ConstraintLayout>(R.id.cl_tips_layout).visibility =
                    View.GONE
                mKYConversationFragment.setRangExtensionLayout(true)

                findViewById<RelativeLayout>(R.id.rl_tools).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_over_time).text =
                    "(" + "23" + "小时" + " " + "59" + "分" + "后结束)"
                // The status is set before the notice is sent, so any extra built from the bean
                // from now on carries "C".
                mIMExtraBean.status = "C"

                if (mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
                    findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                        View.GONE

                    val titleView: TitleBarView = findViewById(R.id.titleView)
                    titleView.setRightVisibi(true)

                    // The rehabilitation notice includes KF_PRODUCT_SERVICE_LEN as a number of
                    // months. Other types use the string resource.
                    IMManager.getInstance().sendInformationNotificationMessage(
                        targetId.toString(),
                        "——  问诊已开始，本次问诊可持续${mMcDzBean.KF_PRODUCT_SERVICE_LEN}个月  ——",
                        mMcDzBean.DZ_TYPE.toString()
                    )
                } else {
                    findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                        View.VISIBLE

                    IMManager.getInstance().sendInformationNotificationMessage(
                        targetId.toString(),
                        getString(R.string.string_order_reception_notif),
                        mMcDzBean.DZ_TYPE.toString()
                    )
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Removes the RxBus registration and the global send listener. Otherwise the RongIM instance
     * would keep a listener referring to this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        RxBus.getDefault().unregister(this)
        RongIM.getInstance().setSendMessageListener(null)
    }

    /**
     * 拒诊
     */
    fun refuseRefuse() {
        // Draws the refused state: the overlay with a refused title, the cancel reason in the tips
        // line, and both action buttons hidden. The "more" entry stays only for non-rehabilitation
        // orders.
        mKYConversationFragment.setRangExtensionLayout(false)

        findViewById<ConstraintLayout>(R.id.cl_tips_layout).visibility =
            View.VISIBLE

        if (mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
            findViewById<TextView>(R.id.tv_chat_date_title).text =
                "您已拒收"
            val titleView: TitleBarView = findViewById(R.id.titleView)
            titleView.setRightVisibi(false)
        } else {
            findViewById<TextView>(R.id.tv_chat_date_title).text =
                "您已拒诊"
            val titleView: TitleBarView = findViewById(R.id.titleView)
            titleView.setRightVisibi(true)

            findViewById<LinearLayout>(R.id.order_status_layout).visibility =
                View.GONE
        }

        findViewById<TextView>(R.id.tv_chat_date_value).text = ""
        findViewById<TextView>(R.id.tv_tips).text = mMcDzBean.CANCEL_REASON
        findViewById<TextView>(R.id.tv_reject).visibility =
            View.GONE
        findViewById<TextView>(R.id.tv_reception).visibility =
            View.GONE

        // onActivityResult runs before onResume, so returning from the refusal form sets the flag
        // and then the reload lands here with the dialog showing. Resetting the flag in both
        // buttons keeps later reloads from showing it again.
        if (isFefuseRefuseResult) {
            KYDialogUtils.showKYDialog(
                this@ChatActivity, "是否为患者推荐医生",
                "不推荐",
                "推荐医生",
                object : KYDialogUtils.IDialogClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onOkClickListener() {
                        isFefuseRefuseResult = false

                        // Opens the department/doctor chooser with the chat id, the extra bean,
                        // "1" and the user's org id.
                        ChooseDepOrDocActivity.startChooseDepOrDocActivity(
                            this@ChatActivity,
                            targetId.toString(), mIMExtraBean, "1", getUser()?.ORG_ID.toString()
                        )
                    }

                    override fun onCancelkListener() {
                        isFefuseRefuseResult = false
                    }
                })
        }
    }

    /**
     * Only RESULT_OK results are handled. Cancelled screens change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REFUSE_REQUEST_CODE -> {
                    isFefuseRefuseResult = true
                }
                // A returned prescription marks the extras "C" and stores the prescription id,
                // diagnosis and record id. A medical message is sent only when a record id came
                // back.
                MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST -> {
                    if (data != null) {
                        val prescriptionId = data.getStringExtra("PRE_ID_KEY")
                        val recordId = data.getStringExtra("RECORD_ID_KEY")
                        val isSendPre: Boolean = data.getBooleanExtra("IS_SEND_PRE_KEY", true)
                        val diagnose = data.getStringExtra("diagnose")

                        mIMExtraBean.status = "C"
                        mIMExtraBean.presID = prescriptionId
                        mIMExtraBean.diagnose = diagnose
                        mIMExtraBean.recordId = recordId

                        if (!StringUtils.isEmpty(recordId)) {
                            IMManager.getInstance().sendMedicalMessage(
                                targetId.toString(),
                                mIMExtraBean, null
                            )
                        }
                    }
                }
                // For request code 500, TJ_ID from the result is stored in the bean before the
                // medicine/equipment message is sent with ChatMedicineEquipmentSendCallback.
                500 -> {
                    if (data != null) {
                        val tjId = data.getStringExtra("TJ_ID")
                        mIMExtraBean.tjId = tjId

                        IMManager.getInstance().sendMedicineEquipmentMessage(
                            targetId.toString(),
                            mIMExtraBean,
                            ChatMedicineEquipmentSendCallback()
                        )
                    }
                }
            }
        }
    }

    /**
     * Lets callers check whether an order has loaded before touching mMcDzBean, which would
     * otherwise throw.
     */
    fun getMcDzInitialized(): Boolean {
        return ::mMcDzBean.isInitialized
    }

    /**
     * Fetches this order's case records, newest first, then picks the end-of-consult dialog. With
     * mIsDoctorConfirmFurther "0", the records are ignored: isYb "1" gives the pharmacy reminder
     * and otherwise the plain confirm. In all other cases an empty list asks for the electronic
     * record first, then the same isYb rule applies. Errors show no dialog.
     */
    fun getCaseRecords() {
        showLoading()

        //1.查看在线病历
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "clinicService"
        hashMap["method"] = "getCaseRecords"
        // Falls back to an empty string when no user is signed in.
        hashMap["staffUserId"] = getUser()?.USER_ID ?: ""
        hashMap["bizId"] = mIMExtraBean.dzId.toString()
        hashMap["bizType"] = MakePrescriptionActivity.BLJL.toString()
        hashMap["ORDER_BY_DESC"] = "desc"
        hashMap["ORDER_BY_MENU"] = "a.op_time"

        getData(hashMap, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val list = (successResult as MedicRecordResult).list

                if (mIsDoctorConfirmFurther == "0") {
                    if (mMcDzBean.isYb == "1") {
                        KYDialogUtils.showKYDialog(
                            this@ChatActivity,
                            "问诊结束前请确认处方笺上购药药房名称是否正确",
                            "立即结束问诊",
                            "稍后结束问诊",
                            PharmacyReminderDialogListener(this@ChatActivity)
                        )
                    } else {
                        KYDialogUtils.showKYDialog(
                            this@ChatActivity,
                            "是否确认结束问诊",
                            listener = EndConsultConfirmDialogListener(this@ChatActivity)
                        )
                    }
                } else {
                    if (list.isNullOrEmpty()) {
                        KYDialogUtils.showKYDialog(
                            this@ChatActivity,
                            "请先完善患者电子病历",
                            "稍后结束",
                            "完善电子病历",
                            CompleteRecordDialogListener(this@ChatActivity)
                        )
                    } else if (mMcDzBean.isYb == "1") {
                        KYDialogUtils.showKYDialog(
                            this@ChatActivity,
                            "问诊结束前请确认处方笺上购药药房名称是否正确",
                            "立即结束问诊",
                            "稍后结束问诊",
                            PharmacyReminderDialogListener(this@ChatActivity)
                        )
                    } else {
                        KYDialogUtils.showKYDialog(
                            this@ChatActivity,
                            "是否确认结束问诊",
                            listener = EndConsultConfirmDialogListener(this@ChatActivity)
                        )
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventRefreshIMListBus(infoEvent: SendRefuseMessageEvent) {
        // Runs on the main thread after a refusal is submitted. It marks the extras "R" with the
        // chosen reason before the notice is sent, so that notice's extra carries both.
        mIMExtraBean.status = "R"
        mIMExtraBean.cancelReason = infoEvent.getCauseText()

        if (mMcDzBean.DZ_TYPE == "DZ_KFGL_ZX") {
            IMManager.getInstance().sendInformationNotificationMessage(
                targetId.toString(),
                getString(R.string.string_kfgl_order_refuse_notif),
                mMcDzBean.DZ_TYPE.toString()
            )
        } else {
            IMManager.getInstance().sendInformationNotificationMessage(
                targetId.toString(),
                getString(R.string.string_order_refuse_notif),
                mMcDzBean.DZ_TYPE.toString()
            )

        }
    }

    /**
     * 接诊rongyun IM extra
     */
    private fun handleIMExtraBean(iMExtraBean: IMExtraBean): IMExtraBean {
        // Fills in the sender's name, icon and role on the bean passed in and returns that same
        // instance, so mIMExtraBean itself changes. Role mapping: "1" gives "1"; "2" and "3" give
        // "2"; "4" gives "3"; anything else, including "5" or no user, gives "4".
        iMExtraBean.sendRoleName = getUser()?.STAFF_NAME.toString()

        when (getUser()?.EXPERT_TYPE) {
            "1" -> {
                iMExtraBean.sendRoleType = "1"
            }
            "2" -> {
                iMExtraBean.sendRoleType = "2"
            }
            "3" -> {
                iMExtraBean.sendRoleType = "2"
            }
            "4" -> {
                iMExtraBean.sendRoleType = "3"
            }
            else -> {
                iMExtraBean.sendRoleType = "4"
            }
        }

        iMExtraBean.sendRoleIcon = getUser()?.ICON_URL.toString()

        return iMExtraBean
    }

    /**
     * 获取康复护理-可穿戴设备-报告接口
     */
    private fun findCdsbInfoByDzId() {
        //1.康复护理-可穿戴设备-报告接口
        val hashMap = HashMap<String, Any>()
        // Asks whether this order has a wearable device. A missing, empty or "0" cdsbFlg shows the
        // inspection report tab instead of the device tab. Otherwise the device tab is shown and a
        // non-empty cdsbNo is stored; a later response without a number keeps the earlier one.
        // Errors leave both tabs as they were.
        hashMap["service"] = "kangfuService"
        hashMap["method"] = "findCdsbInfoByDzId"
        hashMap["dzId"] = mMcDzBean.DZ_ID.toString()

        getData(hashMap, CDSBResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as CDSBResult

                if (result.cdsbFlg.isNullOrEmpty() || result.cdsbFlg == "0"){
                    findViewById<TextView>(R.id.tv_cdsbbg).gone()
                    findViewById<TextView>(R.id.tv_jyjcbg).visible()
                }else{
                    findViewById<TextView>(R.id.tv_cdsbbg).visible()
                    findViewById<TextView>(R.id.tv_jyjcbg).gone()

                    if (!result.cdsbNo.isNullOrEmpty()) {
                        mCdsbNo = result.cdsbNo
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 获取医院配置信息
     */
    private fun getOrgConfig() {
        // Scans the org's config list and stops at the first medicalRecordSignature entry,
        // whatever its value. Only "Y" sets the bean and activity flags, and neither is cleared
        // here, so a true value persists across reloads.
        val hashMap = HashMap<String, Any>()
        hashMap["service"] = "regService"
        hashMap["method"] = "getOrgConfig"
        hashMap["orgId"] = getUser()?.ORG_ID.toString()

        getData(hashMap, OrgConfigResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                loop@ for (config in (successResult as OrgConfigResult).orgConfigList) {
                    when (config.CONFIG_TYPE) {
                        "medicalRecordSignature" -> {
                            if (config.CONFIG_VALUE == "Y") {
                                mIMExtraBean.medicalRecordSignature = true
                                mMedicalRecordSignature = true
                            }
                            break@loop
                        }
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Selects whether endStatusOrResumeStatus sends endStatus or resumeStatus.
     */
    enum class FINISH_RESUME {
        FINISH,
        RESUME
    }
}
