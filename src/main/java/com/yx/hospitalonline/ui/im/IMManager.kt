package com.yx.hospitalonline.ui.im

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.yx.hospitalonline.MyAppContext
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.bean.event.RongLogoutEvent
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.result.UserInfoResult
import com.yx.hospitalonline.ui.im.listener.MyConversationClickListener
import com.yx.hospitalonline.ui.im.listener.MyConversationListBehaviorListener
import com.yx.hospitalonline.ui.im.message.CallEndMessage
import com.yx.hospitalonline.ui.im.message.ConsultMessage
import com.yx.hospitalonline.ui.im.message.EvaluateMessage
import com.yx.hospitalonline.ui.im.message.FirstDiagnosisMessage
import com.yx.hospitalonline.ui.im.message.FollowUpEduMessage
import com.yx.hospitalonline.ui.im.message.FollowUpPlanMessage
import com.yx.hospitalonline.ui.im.message.FollowUpReCheckMessage
import com.yx.hospitalonline.ui.im.message.FollowUpReClinicMessage
import com.yx.hospitalonline.ui.im.message.FollowUpRemindMessage
import com.yx.hospitalonline.ui.im.message.FollowUpSummaryMessage
import com.yx.hospitalonline.ui.im.message.FollowUpSurveyMessage
import com.yx.hospitalonline.ui.im.message.HlGuidanceMessage
import com.yx.hospitalonline.ui.im.message.HlOrderMessage
import com.yx.hospitalonline.ui.im.message.JCJYApplyMessage
import com.yx.hospitalonline.ui.im.message.LocationDetailMessage
import com.yx.hospitalonline.ui.im.message.MedicalRecordMessage
import com.yx.hospitalonline.ui.im.message.MedicineEquipmentMessage
import com.yx.hospitalonline.ui.im.message.OverMessage
import com.yx.hospitalonline.ui.im.message.PatientMessage
import com.yx.hospitalonline.ui.im.message.PreMessage
import com.yx.hospitalonline.ui.im.message.RecommendDepMessage
import com.yx.hospitalonline.ui.im.message.RecommendDoctorMessage
import com.yx.hospitalonline.ui.im.message.RecoveryManagementMessage
import com.yx.hospitalonline.ui.im.message.RoomMessage
import com.yx.hospitalonline.ui.im.message.SystemMessage
import com.yx.hospitalonline.ui.im.plugin.FastReplyExtensionModule
import com.yx.hospitalonline.ui.im.plugin.MedicalRecordExtensionModule
import com.yx.hospitalonline.ui.im.plugin.PhotoExtensionModule
import com.yx.hospitalonline.ui.im.plugin.RecommDocExtensionModule
import com.yx.hospitalonline.ui.im.plugin.TXAudioCallExtensionModule
import com.yx.hospitalonline.ui.im.plugin.TXVideoCallExtensionModule
import com.yx.hospitalonline.ui.im.provider.ConsultMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.EvaluateMessageProvider
import com.yx.hospitalonline.ui.im.provider.FirstDiagnosisMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpEduMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpPlanMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpReClinicMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpRemindMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpSummaryMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.FollowUpSurveyMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.HlGuidanceMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.HlOrderMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.JYJCMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.LocationDetailMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.MeEquipMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.MedicalMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.MyTextMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.MyUnknownMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.PatientMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.PreMessageItemProvider
import com.yx.hospitalonline.ui.im.provider.RecommentDepProvider
import com.yx.hospitalonline.ui.im.provider.RecommentDoctorProvider
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.wlhospital.ui.im.plugin.PresExtensionModule
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.UserInfo
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage

/**
 * The app's wrapper around the Rong IM SDK. Building it registers the app's message types
 * (ui/im/message), their item providers (ui/im/provider), the input bar extension modules
 * (ui/im/plugin and PresExtensionModule), the chat and list listeners, the evaluation message
 * interceptor, the user info provider and the connection status listener (a kick-off by another
 * device posts RongLogoutEvent). It connects and logs out, sends the app's card messages
 * (the card data goes as IMExtraBean JSON in the message's extra), changes pin and do-not-disturb
 * settings and opens ChatActivity for a conversation.
 *
 * Wherever no conversation type is given, a target id takes the type its chat was opened with
 * (ChatActivity keeps it, however it was started), else a target id containing "_" is a group
 * (the consults' group ids look like that), any other a private chat. A team consult's group is
 * its order id (DZ_ID), without "_".
 */
class IMManager {

    private var appContext: Context? = null

    /** The application context passed to connectIM, else the app's own. */
    val context: Context
        get() = appContext ?: MyAppContext.getInstance()

    init {
        MESSAGE_TYPES.forEach { RongIM.registerMessageType(it) }
        registerProviders()
        registerExtensionModules()
        RongIM.setConversationClickListener(MyConversationClickListener())
        RongIM.setConversationListBehaviorListener(MyConversationListBehaviorListener())
        RongIM.getInstance().setMessageInterceptor(MessageFilterInterceptor())
        // Signed in on another phone: the main screens hear RongLogoutEvent and offer to log out.
        RongIM.setConnectionStatusListener(RongIMClient.ConnectionStatusListener { status ->
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                RxBus.getDefault().post(RongLogoutEvent(true))
            }
        })
        RongIM.setUserInfoProvider(RongIM.UserInfoProvider { userId ->
            requestUserInfo(userId)
            null
        }, true)
    }

    private fun registerProviders() {
        listOf(
            MyTextMessageItemProvider(), MyUnknownMessageItemProvider(),
            ConsultMessageItemProvider(), PatientMessageItemProvider(), PreMessageItemProvider(),
            MedicalMessageItemProvider(), MeEquipMessageItemProvider(), JYJCMessageItemProvider(),
            HlOrderMessageItemProvider(), HlGuidanceMessageItemProvider(),
            LocationDetailMessageItemProvider(), FirstDiagnosisMessageItemProvider(),
            EvaluateMessageProvider(), RecommentDepProvider(), RecommentDoctorProvider(),
            FollowUpPlanMessageItemProvider(), FollowUpEduMessageItemProvider(),
            FollowUpSurveyMessageItemProvider(), FollowUpRemindMessageItemProvider(),
            FollowUpReClinicMessageItemProvider(), FollowUpSummaryMessageItemProvider()
        ).forEach { RongIM.registerMessageTemplate(it) }
    }

    /** Plugins appear in the input bar in this order. */
    private fun registerExtensionModules() {
        val manager = RongExtensionManager.getInstance()
        manager.registerExtensionModule(PhotoExtensionModule())
        manager.registerExtensionModule(TXVideoCallExtensionModule())
        manager.registerExtensionModule(TXAudioCallExtensionModule())
        manager.registerExtensionModule(PresExtensionModule())
        manager.registerExtensionModule(MedicalRecordExtensionModule())
        manager.registerExtensionModule(RecommDocExtensionModule())
        manager.registerExtensionModule(FastReplyExtensionModule())
    }

    /** Asks the server for a user's name and avatar; FindUserInfoListener puts them in the cache. */
    private fun requestUserInfo(userId: String) {
        val params = hashMapOf<String, Any>(
            "service" to "userService",
            "method" to "getUserInfo",
            "userIds" to userId
        )
        try {
            HttpUtils.getInstance().httpData(params, UserInfoResult::class.java, false, FindUserInfoListener(userId))
        } catch (e: Exception) {
            Log.e(TAG, "getUserInfo $userId: $e")
        }
    }

    fun init(context: Context) {
        val app = context.applicationContext ?: context
        appContext = app
        RongIM.init(app, APP_KEY)
    }

    /**
     * Initialises the SDK with this context, makes the signed-in staff member the current IM user
     * and connects with the token; ConnectIMCallback reports the outcome. The conversation list
     * is then read once for the log.
     */
    fun connectIM(context: Context, token: String) {
        init(context)
        setCurrentUser()
        val application = (context.applicationContext ?: context) as Application
        RongIM.connect(token, ConnectIMCallback(application))
        RongIMClient.getInstance().getConversationList(ConversationListCallback())
    }

    private fun setCurrentUser() {
        val user = try {
            getUser()
        } catch (e: Exception) {
            null
        } ?: return
        val userId = user.USER_ID
        if (userId.isNullOrEmpty()) return
        RongIM.getInstance().setCurrentUserInfo(UserInfo(userId, user.STAFF_NAME, portrait(user.STAFF_ICON)))
    }

    /** Disconnects from IM; stored conversations stay. */
    fun IMLogOut() {
        RongIM.getInstance().logout()
    }

    /** Puts a user's display name and avatar into the IM user cache. */
    fun refreshUserInfoCacheIM(userId: String?, name: String?, portraitUri: String?) {
        if (userId.isNullOrEmpty()) return
        RongIM.getInstance().refreshUserInfoCache(UserInfo(userId, name, portrait(portraitUri)))
    }

    /** Keeps the type a target's chat is open with (ChatActivity, however it was started). */
    fun keepChatType(targetId: String?, type: Conversation.ConversationType) {
        chatTypes[targetId ?: ""] = type
    }

    /**
     * Opens ChatActivity for the conversation: the data URI
     * rong://<package>/conversation/<type>?targetId=..&title=.. and the extra "consultInfo".
     * Without a type, the target id's (see the class comment); ChatActivity keeps the type for the
     * target.
     */
    fun startConversationIM(
        context: Context,
        conversationType: Conversation.ConversationType? = null,
        targetId: String?,
        title: String?,
        extra: IMExtraBean? = IMExtraBean()
    ) {
        val type = typeOf(conversationType, targetId ?: "")
        val uri = Uri.parse("rong://" + context.applicationInfo.packageName).buildUpon()
            .appendPath("conversation")
            .appendPath(type.getName())
            .appendQueryParameter("targetId", targetId ?: "")
            .appendQueryParameter("title", title ?: "")
            .build()
        val intent = Intent(context, ChatActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        intent.putExtra("consultInfo", extra ?: IMExtraBean())
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // ---- sending ----

    /**
     * A grey notice line (e.g. "order accepted") in the chat with targetId. dzType is the order type
     * (DZ_FZ, DZ_KFGL_ZX, DZ_HL_ZX, ...); it goes into the extra as the source type and picks the
     * (silent) send callback.
     */
    fun sendInformationNotificationMessage(targetId: String?, message: String?, dzType: String?) {
        val content = InformationNotificationMessage.obtain(message ?: "")
        content.extra = extraJson(null, srcTypeOf(dzType))
        val callback: IRongCallback.ISendMessageCallback = when (dzType) {
            "DZ_FZ" -> FurtherConsultationNotificationCallback()
            "DZ_KFGL_ZX" -> RehabilitationNotificationCallback()
            "DZ_HL_ZX" -> NursingNotificationCallback()
            else -> SendInformationNotificationCallback()
        }
        send(targetId, null, content, callback)
    }

    /** A quick-reply text; zxType is the consultation's source type, kept in the extra. */
    fun sendQuickMessage(targetId: String?, text: String?, zxType: String?,
                         callback: IRongCallback.ISendMessageCallback?) {
        val content = TextMessage.obtain(text ?: "")
        content.extra = extraJson(null, zxType)
        send(targetId, null, content, callback)
    }

    fun sendImageMessage(targetId: String?, imageMessage: ImageMessage,
                         callback: RongIMClient.SendImageMessageCallback?) {
        sendImage(targetId, Conversation.ConversationType.PRIVATE, imageMessage, callback)
    }

    fun sendImageMessageForGroup(targetId: String?, imageMessage: ImageMessage,
                                 callback: RongIMClient.SendImageMessageCallback?) {
        sendImage(targetId, Conversation.ConversationType.GROUP, imageMessage, callback)
    }

    private fun sendImage(targetId: String?, type: Conversation.ConversationType, imageMessage: ImageMessage,
                          callback: RongIMClient.SendImageMessageCallback?) {
        val message = Message.obtain(targetId ?: "", type, imageMessage)
        RongIM.getInstance().sendImageMessage(message, null, null, callback)
    }

    /** Prescription card. */
    fun sendPreMessage(targetId: String?, extra: IMExtraBean?, callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, PreMessage.obtain("[处方]", extraJson(extra, null)), callback)
    }

    /** Electronic medical record card. */
    fun sendMedicalMessage(targetId: String?, extra: IMExtraBean?, callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, MedicalRecordMessage.obtain("[电子病历]", extraJson(extra, null)), callback)
    }

    /** Medicine and equipment order card. */
    fun sendMedicineEquipmentMessage(targetId: String?, extra: IMExtraBean?,
                                     callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, MedicineEquipmentMessage.obtain("[药械订单]", extraJson(extra, null)), callback)
    }

    /** Home nursing order card. */
    fun sendHlOrderMessageMessage(targetId: String?, extra: IMExtraBean?,
                                  callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, HlOrderMessage.obtain("[护理订单]", extraJson(extra, null)), callback)
    }

    fun sendRecommendDepMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, RecommendDepMessage.obtain("[推荐科室]", extraJson(extra, srcType)), callback)
    }

    fun sendRecommendDoctorMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                   callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, RecommendDoctorMessage.obtain("[推荐医生]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpPlanMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpPlanMessage.obtain("[随访计划]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpEduMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                               callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpEduMessage.obtain("[患教文章]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpSurveyMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                  callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpSurveyMessage.obtain("[调查表]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpRemindMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                  callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpRemindMessage.obtain("[关心提醒]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpReClinicMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                    callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpReClinicMessage.obtain("[复诊计划]", extraJson(extra, srcType)), callback)
    }

    fun sendFollowUpSummaryMessage(targetId: String?, extra: IMExtraBean?, srcType: String?,
                                   callback: IRongCallback.ISendMessageCallback?) {
        send(targetId, null, FollowUpSummaryMessage.obtain("[随访小结]", extraJson(extra, srcType)), callback)
    }

    /** Sends through RongIM, so the screen's send listener sees (and may fill in) the message. */
    private fun send(targetId: String?, type: Conversation.ConversationType?, content: MessageContent,
                     callback: IRongCallback.ISendMessageCallback?) {
        val id = targetId ?: ""
        val message = Message.obtain(id, typeOf(type, id), content)
        RongIM.getInstance().sendMessage(message, null, null, callback)
    }

    /** The card data as JSON; a given source type (not empty, not "null") replaces the bean's. */
    private fun extraJson(extra: IMExtraBean?, srcType: String?): String {
        val bean = extra ?: IMExtraBean()
        if (!srcType.isNullOrEmpty() && srcType != "null") {
            bean.srcType = srcType
        }
        return Gson().toJson(bean)
    }

    // ---- conversation settings ----

    /** Reports the stored conversation (null when there is none yet); its isTop is the pin state. */
    fun getConversationIsOnTop(
        conversationType: Conversation.ConversationType? = null,
        targetId: String?,
        callback: RongIMClient.ResultCallback<Conversation>?
    ) {
        val id = targetId ?: ""
        RongIMClient.getInstance().getConversation(typeOf(conversationType, id), id, callback)
    }

    fun getConversationIsOnTopForGroup(targetId: String?, callback: RongIMClient.ResultCallback<Conversation?>?) {
        RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, targetId ?: "", callback)
    }

    /** Pins or unpins; SetConversationItemTopCallback shows the toast. */
    fun setConversationItemTop(
        conversationType: Conversation.ConversationType? = null,
        targetId: String?,
        isTop: Boolean
    ) {
        val id = targetId ?: ""
        RongIMClient.getInstance().setConversationToTop(typeOf(conversationType, id), id, isTop,
            SetConversationItemTopCallback(isTop, this))
    }

    fun setConversationItemTopForGroup(targetId: String?, isTop: Boolean) {
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.GROUP, targetId ?: "", isTop,
            SetConversationItemTopForGroupCallback(isTop, this))
    }

    fun getConversationNotificationStatus(
        conversationType: Conversation.ConversationType? = null,
        targetId: String?,
        callback: RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>?
    ) {
        val id = targetId ?: ""
        RongIMClient.getInstance().getConversationNotificationStatus(typeOf(conversationType, id), id, callback)
    }

    /** isDisturb true sets DO_NOT_DISTURB, false NOTIFY. */
    fun setConversationNotificationStatus(
        conversationType: Conversation.ConversationType? = null,
        targetId: String?,
        isDisturb: Boolean,
        callback: RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>?
    ) {
        val id = targetId ?: ""
        RongIMClient.getInstance().setConversationNotificationStatus(typeOf(conversationType, id), id,
            statusOf(isDisturb), callback)
    }

    /**
     * Group do-not-disturb. The caller passes its "do not disturb" switch state as isNotify (the
     * switch shows checked for DO_NOT_DISTURB), so true sets DO_NOT_DISTURB here as well.
     */
    fun setConversationNotificationStatusForGroup(
        targetId: String?,
        isNotify: Boolean,
        callback: RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>?
    ) {
        RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
            targetId ?: "", statusOf(isNotify), callback)
    }

    private fun statusOf(doNotDisturb: Boolean) =
        if (doNotDisturb) Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
        else Conversation.ConversationNotificationStatus.NOTIFY

    companion object {
        private const val TAG = "IMManager"
        private const val APP_KEY = "hospitalonline"

        // Object names (MessageTag values) of the app's message types.
        const val preMsg = "YST:preMsg"
        const val medrMsg = "YST:medrMsg"
        const val productJYJCMsg = "YST:ProductJYJCMsg"
        const val hlOrderMsg = "YST:HlOrderMsg"
        const val locationDetailMsg = "YST:LocationDetailMsg"
        const val firstDiagnosisMsg = "YST:FirstDiagnosisMsg"
        const val followUpSurveyMsg = "YST:FollowUpSurveyMsg"
        const val followUpRemindMsg = "YST:FollowUpRemindMsg"
        const val followUpReClinicMsg = "YST:FollowUpReClinicMsg"
        const val followUpEduMsg = "YST:FollowUpEduMsg"
        const val followUpSummaryMsg = "YST:FollowUpSummaryMsg"
        const val followUpPlanMsg = "YST:FollowUpPlanMsg"
        const val meEquipMsgMsg = "YST:MeEquipMsg"
        const val toEvaluateMsg = "YST:toEvaluateMsg"

        private val MESSAGE_TYPES: List<Class<out MessageContent>> = listOf(
            ConsultMessage::class.java, PatientMessage::class.java, PreMessage::class.java,
            MedicalRecordMessage::class.java, MedicineEquipmentMessage::class.java,
            JCJYApplyMessage::class.java, HlOrderMessage::class.java, HlGuidanceMessage::class.java,
            LocationDetailMessage::class.java, FirstDiagnosisMessage::class.java,
            EvaluateMessage::class.java, OverMessage::class.java,
            RecommendDepMessage::class.java, RecommendDoctorMessage::class.java,
            FollowUpPlanMessage::class.java, FollowUpEduMessage::class.java,
            FollowUpSurveyMessage::class.java, FollowUpRemindMessage::class.java,
            FollowUpReClinicMessage::class.java, FollowUpReCheckMessage::class.java,
            FollowUpSummaryMessage::class.java, RecoveryManagementMessage::class.java,
            RoomMessage::class.java, CallEndMessage::class.java, SystemMessage::class.java
        )

        /** The shared instance (Kotlin property form). */
        @get:JvmName("sharedInstance")
        val instance: IMManager by lazy { IMManagerFactory() }

        @JvmStatic
        fun getInstance(): IMManager = instance

        /** The type each target's chat was last opened with. */
        private val chatTypes = HashMap<String, Conversation.ConversationType>()

        /** The given type, else the type the target's chat was opened with, else GROUP for a target id containing "_", else PRIVATE. */
        private fun typeOf(type: Conversation.ConversationType?, targetId: String): Conversation.ConversationType =
            type ?: chatTypes[targetId] ?: if (targetId.contains("_")) Conversation.ConversationType.GROUP
            else Conversation.ConversationType.PRIVATE

        /** The order type as the source type the app's extras use (DZ_FZ -> fz, ...). */
        private fun srcTypeOf(dzType: String?): String? = when (dzType) {
            "DZ_FZ" -> "fz"
            "DZ_KFGL_ZX" -> "kfgl_zx"
            "DZ_HL_ZX" -> "hl_zx"
            else -> dzType
        }

        /** The picture's address as a Uri, an empty one for none (the app reads a user's picture as always there). */
        private fun portrait(url: String?): Uri = Uri.parse(url ?: "")
    }
}
