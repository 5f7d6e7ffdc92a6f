/*
 * Turns the JSON carried in a chat message's extra field into an IMExtraBean, giving callers one
 * typed view of that data whatever kind of message they hold. The single function messageType
 * checks the message against a fixed list of RongCloud built-in types and app-defined message
 * classes. Every matching branch runs the same Gson parse of that message's extra string. Parsing
 * errors are caught and logged inside the function and never reach the caller; on an error, or for
 * an unlisted type, the result is a freshly constructed default bean. Nothing is cached or shared
 * between calls.
 */
package com.yx.hospitalonline.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.ui.im.message.ConsultMessage
import com.yx.hospitalonline.ui.im.message.EvaluateMessage
import com.yx.hospitalonline.ui.im.message.FirstDiagnosisMessage
import com.yx.hospitalonline.ui.im.message.FollowUpEduMessage
import com.yx.hospitalonline.ui.im.message.FollowUpPlanMessage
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
import io.rong.imlib.model.MessageContent
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

/**
 * A stateless singleton: it holds no fields, so each result depends only on the message passed in,
 * and calls can be made in any order.
 */
object RongIMExtraUtil {
    /**
     * 消息内容字段封装
     */
    fun messageType(messageContent: MessageContent):IMExtraBean{
        // Starts as a default IMExtraBean and is replaced only when a branch's parse succeeds. It
        // is what the caller gets back for an unlisted message type or a failed parse.
        var bean = IMExtraBean()
        // The when has no else branch, so a message class not listed below skips all parsing and
        // the default bean from above is returned. Branches are tested top to bottom, but each one
        // runs the identical parse, so which branch matches first never changes the result. Each
        // is check also smart-casts messageContent, letting its branch read that type's extra
        // property.
        when(messageContent){
            is TextMessage -> {
                // The try covers only the parse and the assignment, so a throw leaves bean holding
                // its default value.
                try {
                    // The anonymous TypeToken subclass captures IMExtraBean as the target type;
                    // for this non-generic class it gives the same result as passing the class
                    // directly. A new Gson instance is built on every call. Gson maps JSON keys
                    // onto the bean's fields by name and, by default, ignores keys the bean has no
                    // field for, so an extra such as {"unknownKey":1} still parses without error.
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    // Malformed JSON, or a value that does not fit a field's type, raises an
                    // exception that is swallowed here after a fixed message is logged under the
                    // tag IM. Callers therefore cannot tell a failed parse apart from an unlisted
                    // message type, because both return the default bean.
                    Log.e("IM","extra json转换失败")
                }
            }
            is ImageMessage -> {
                // Image messages take the same path as text: only their extra string is parsed,
                // not the image itself.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is ConsultMessage -> {
                // ConsultMessage and the other classes from the app's ui.im.message package are
                // handled exactly like the RongCloud built-ins, and each one's own extra property
                // is read here.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is PreMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is MedicalRecordMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FirstDiagnosisMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is VoiceMessage -> {
                // VoiceMessage and HQVoiceMessage each get their own branch, and the extra of
                // either is parsed the same way.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is HQVoiceMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is InformationNotificationMessage -> {
                // Notification messages are parsed too, so a notification that carries extra JSON
                // yields a filled bean like any chat message.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is PatientMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is RecommendDepMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is EvaluateMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is OverMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is RecommendDoctorMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpPlanMessage -> {
                // The follow-up branches from here down to FollowUpSummaryMessage differ only in
                // the type they test. Adding a new message class means adding another identical
                // branch; without one, that class falls through to the default bean.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpEduMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpReClinicMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpRemindMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpSurveyMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is FollowUpSummaryMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is LocationDetailMessage -> {
                // Only the extra string of a location detail message is used; none of its other
                // properties reach the bean.
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is HlGuidanceMessage -> {
                try {
                bean = Gson().fromJson<IMExtraBean>(
                messageContent.extra,
                object : TypeToken<IMExtraBean>() {}.type
                )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is HlOrderMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is JCJYApplyMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is RecoveryManagementMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
            is MedicineEquipmentMessage -> {
                try {
                    bean = Gson().fromJson<IMExtraBean>(
                        messageContent.extra,
                        object : TypeToken<IMExtraBean>() {}.type
                    )
                }catch (e:Exception){
                    Log.e("IM","extra json转换失败")
                }
            }
        }
        // Returns whichever bean the matched branch left: the parsed result, or the default built
        // at the start when nothing matched or parsing threw. The object is new on every call, so
        // a caller can modify it without affecting results for other messages.
        return bean
    }

}
