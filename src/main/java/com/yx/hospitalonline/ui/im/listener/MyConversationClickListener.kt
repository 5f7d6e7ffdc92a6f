/*
 * Routes taps in the chat screen to the app's own screens. onMessageClick compares the message's
 * object name, ignoring case, with the message names held by IMManager. It then casts the content
 * to the matching message class, reads its imExtraBean and starts an activity with extras packed
 * by toBundle. For location messages it instead opens a map URI or a web page, choosing between
 * them with isAvilible. Returning true tells the SDK the event is handled; returning false leaves
 * the SDK's default handling in place, which is what the link, long-click and portrait long-click
 * callbacks do.
 */
package com.yx.hospitalonline.ui.im.listener

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.followup.FollowUpPlanArticleContentActivity
import com.yx.hospitalonline.ui.followup.FollowUpPlanContentActivity
import com.yx.hospitalonline.ui.followup.FollowUpPlanFcFzContentActivity
import com.yx.hospitalonline.ui.followup.FollowupPlanTitleDetailActivity
import com.yx.hospitalonline.ui.followup.SummaryForSecActivity
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.im.message.FirstDiagnosisMessage
import com.yx.hospitalonline.ui.im.message.FollowUpEduMessage
import com.yx.hospitalonline.ui.im.message.FollowUpPlanMessage
import com.yx.hospitalonline.ui.im.message.FollowUpReClinicMessage
import com.yx.hospitalonline.ui.im.message.FollowUpRemindMessage
import com.yx.hospitalonline.ui.im.message.FollowUpSummaryMessage
import com.yx.hospitalonline.ui.im.message.FollowUpSurveyMessage
import com.yx.hospitalonline.ui.im.message.HlOrderMessage
import com.yx.hospitalonline.ui.im.message.JCJYApplyMessage
import com.yx.hospitalonline.ui.im.message.LocationDetailMessage
import com.yx.hospitalonline.ui.im.message.MedicalRecordMessage
import com.yx.hospitalonline.ui.im.message.MedicineEquipmentMessage
import com.yx.hospitalonline.ui.im.message.PreMessage
import com.yx.hospitalonline.ui.inspection.ReceptionDetailActivity
import com.yx.hospitalonline.ui.medicineequipment.MEListOrderDetailActivity
import com.yx.hospitalonline.ui.order.HLMyOrderDetailActivity
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.toast
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * IM 聊天界面的点击事件拦截和点击事件处理
 */
class MyConversationClickListener : RongIM.ConversationClickListener {
    /**
     * 用户头像的点击
     */
    override fun onUserPortraitClick(
        context: Context,
        conversationType: Conversation.ConversationType,
        user: UserInfo,
        targetId: String
    ): Boolean {
        val userId = user.userId
        // getUser() may return null, in which case the safe call gives null and any non-null
        // userId counts as another user.
        if (userId != getUser()?.USER_ID) {
            with(context as ChatActivity) {
                mMcDzBean
                if (getMcDzInitialized() && mIMExtraBean != null) {
                }
            }
        }

        // Returns true for every portrait tap, own or other, so the SDK's default portrait
        // handling never runs.
        return true
    }

    /**
     * 聊天界面的消息点击
     */
    override fun onMessageClick(context: Context, view: View, message: Message): Boolean {
        // Each branch below casts message.content to the class that matches its object name, so a
        // name and its class must stay paired in IMManager and the message classes.
        if (message.objectName.equals(IMManager.preMsg, true)) {
            val iMExtraBean = (message.content as PreMessage).imExtraBean
            // With no prescription id the detail screen is not opened; the user only gets a toast,
            // and the click is still reported as handled.
            if (!StringUtils.isEmpty(iMExtraBean.presID)) {
                val intent = Intent(context, PrescriptionOrderDetailActivity::class.java).toBundle(
                    "type" to "5",
                    "presType" to iMExtraBean.presType,
                    "presId" to iMExtraBean.presID
                )
                context.startActivity(intent)
            } else {
                context.toast("该处方单异常")
            }
            return true
        } else if (message.objectName.equals(IMManager.medrMsg, true)) {
            // The record id comes from the message's extra bean, and the user id comes from the
            // message's targetId rather than from the current user.
            val intent = Intent(context, MedicalRecordInfoActivity::class.java).toBundle(
                "RECORD_ID_KEY" to (message.content as MedicalRecordMessage).imExtraBean.recordId,
                MedicalRecordInfoActivity.USER_ID_KEY to message.targetId
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.productJYJCMsg, true)) {
            val iMExtraBean = (message.content as JCJYApplyMessage).imExtraBean
            // The type is "2" when productCode contains "JC" (case-sensitive), for example "AJC1";
            // it is "1" for any other code, including a null productCode, because null?.contains
            // gives null and null == true is false.
            val intent = Intent(context, ReceptionDetailActivity::class.java).toBundle(
                "type" to (if (iMExtraBean.productCode?.contains("JC") == true) "2" else "1"),
                "JYJC_ID_KEY" to iMExtraBean.tjId
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.hlOrderMsg, true)) {
            val iMExtraBean = (message.content as HlOrderMessage).imExtraBean
            val intent = Intent(context, HLMyOrderDetailActivity::class.java).toBundle(
                "tjid" to iMExtraBean.tjId
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.locationDetailMsg, true)) {
            val iMExtraBean = (message.content as LocationDetailMessage).imExtraBean
            // The package name is checked against the installed packages before a custom-scheme
            // URI is fired, so a missing handler leads to the fallback branch rather than to
            // startActivity.
            if (isAvilible(context, "com.baidu.BaiduMap")) {
                val intent = Intent()
                // Uri.encode escapes the address so it can sit in the query string, for example a
                // space becomes %20.
                intent.data = Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=${Uri.encode(iMExtraBean.addressName)}")
                context.startActivity(intent)
            } else {
                context.toast("请安装百度地图后再使用此功能")
                // The fallback shows a toast and also opens a web page with ACTION_VIEW, so both
                // happen on the same tap.
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse("https://map.baidu.com/zt/client/index/?fr=pc_newqrcode_search")
                context.startActivity(intent)
            }

            return true
        } else if (message.objectName.equals(IMManager.firstDiagnosisMsg, true)) {
            val firstDiagnosisMsg = (message.content as FirstDiagnosisMessage)
            // Same target screen and ids as the medical-record branch, plus the message's extra
            // string under "EXTRA".
            val intent = Intent(context, MedicalRecordInfoActivity::class.java).toBundle(
                "RECORD_ID_KEY" to firstDiagnosisMsg.imExtraBean.recordId,
                MedicalRecordInfoActivity.USER_ID_KEY to message.targetId,
                "EXTRA" to firstDiagnosisMsg.extra
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.followUpSurveyMsg, true)) {
            val iMExtraBean = (message.content as FollowUpSurveyMessage).imExtraBean
            val prefixUrl = "https://hospital.example"
             // questionId is inserted unquoted and taskId inside quotes, so with questionId 12 and
             // taskId "t1" the query becomes {"id":12,"taskId":"t1"}; the JSON is not URL-encoded
             // here.
             val url="${prefixUrl}/hlwyyweb/#/pages/follow-up/followUpPlan/APPechoAnswers?query={\"id\":${iMExtraBean.questionId},\"taskId\":\"${iMExtraBean.taskId}\"}"
             SCWebViewActivity.startDCBActivity(context,
                 iMExtraBean.taskId,
                 iMExtraBean.questionId,
                 "",
                 url)
            return true
        } else if (message.objectName.equals(IMManager.followUpRemindMsg, true)) {
            val iMExtraBean = (message.content as FollowUpRemindMessage).imExtraBean
            // The title is fixed, and the content shown is the message's msgContent, so the screen
            // does not need to load the text.
            val intent = Intent(context, FollowUpPlanContentActivity::class.java).toBundle(
                "TITLE" to "关心提醒",
                "TASK_RECORD_ID" to iMExtraBean.taskId,
                "CONTENT" to iMExtraBean.msgContent
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.followUpReClinicMsg, true)) {
            val iMExtraBean = (message.content as FollowUpReClinicMessage).imExtraBean
            // Unlike the remind branch, this passes an empty TASK_RECORD_ID and relies only on
            // fcfzContent.
            val intent = Intent(context, FollowUpPlanFcFzContentActivity::class.java).toBundle(
                "TITLE" to "复查复诊",
                "TASK_RECORD_ID" to "",
                "CONTENT" to iMExtraBean.fcfzContent
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.followUpEduMsg, true)) {
            val iMExtraBean = (message.content as FollowUpEduMessage).imExtraBean
            // The article screen receives the bean's planId under the ARTICLE_ID key.
            val intent = Intent(context, FollowUpPlanArticleContentActivity::class.java).toBundle(
                "ARTICLE_ID" to iMExtraBean.planId
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.followUpSummaryMsg, true)) {
            val iMExtraBean = (message.content as FollowUpSummaryMessage).imExtraBean
            // SRC_TYPE is passed as the string "3", not as a number, so the receiving screen must
            // read it as a string.
            val intent = Intent(context, SummaryForSecActivity::class.java).toBundle(
                SummaryForSecActivity.ID to iMExtraBean.sfId,
                SummaryForSecActivity.SRC_TYPE to "3"
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.followUpPlanMsg, true)) {
            val iMExtraBean = (message.content as FollowUpPlanMessage).imExtraBean
            // HAS_RIGHT is always false when the plan is opened from a chat message.
            val intent = Intent(context, FollowupPlanTitleDetailActivity::class.java).toBundle(
                "plan_id" to iMExtraBean.planId,
                "HAS_RIGHT" to false
            )
            context.startActivity(intent)
            return true
        } else if (message.objectName.equals(IMManager.meEquipMsgMsg, true)) {
            val iMExtraBean = (message.content as MedicineEquipmentMessage).imExtraBean
            val intent = Intent(context, MEListOrderDetailActivity::class.java).toBundle(
                "TJID" to iMExtraBean.tjId
            )
            context.startActivity(intent)
            return true
        }
        // Message types with no branch fall back to the SDK's default click handling.
        return false
    }


    /**
     * Builds the list of names of every installed package that getInstalledPackages returns and
     * checks whether the given name is among them; a null result leaves the list empty, so the
     * answer is false. The cost grows with the number of installed packages on each call.
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        //用于存储所有已安装程序的包名
        val packageNames = ArrayList<String>()
        //将包名逐一取出，加入包名列表中
        if (packageInfos != null) {
            // Copies each package name in index order; order does not matter for the contains
            // check.
            for (i in packageInfos.indices) {
                val packName = packageInfos[i].packageName
                packageNames.add(packName)
            }
        }
        return packageNames.contains(packageName)
    }

    /**
     * 聊天界面的消息内超链接的点击
     */
    override fun onMessageLinkClick(context: Context, link: String, message: Message): Boolean {
        // Returning false lets the SDK handle links in messages itself.
        return false
    }


    /**
     * 聊天界面的消息长按
     */
    override fun onMessageLongClick(context: Context, view: View, message: Message): Boolean {
        // Returning false keeps the SDK's default long-press behaviour for messages.
        return false
    }

    /**
     * 用户头像的长按
     */
    override fun onUserPortraitLongClick(
        context: Context,
        conversationType: Conversation.ConversationType,
        user: UserInfo,
        targetId: String
    ): Boolean {
        // Returning false leaves portrait long presses to the SDK.
        return false
    }
}
