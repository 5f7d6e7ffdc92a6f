/*
 * Extends the Rong IM conversation screen with a row of doctor tools: a direct entry to
 * MakePrescriptionActivity, an advice menu and a common-tools menu, each built as a
 * CommonBtnPopView at click time. onViewCreated binds the views and starts getConsultRates, which
 * fills mFzServiceStatus; the direct entry and checkMedicalRecord continue only when that value is
 * "C". initToolsLayout must run after the view exists, because it calls requireView() and uses the
 * bound views. It stores the two extra beans that the later requests and intents read. Each
 * record, diagnostic or prescription lookup posts a parameter map through ChatActivity.getData and
 * only moves on, by starting another activity, inside its success callback.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.ConsultRatesResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.followup.SummaryActivity
import com.yx.hospitalonline.ui.im.CareReminderForChatActivity
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.ui.im.ChooseArticleForChatActivity
import com.yx.hospitalonline.ui.im.ChooseDepOrDocActivity
import com.yx.hospitalonline.ui.im.ChooseFurtherConsultationPlanForChatActivity
import com.yx.hospitalonline.ui.im.ChooseQuestionnaireForChatActivity
import com.yx.hospitalonline.ui.im.FollowupPlanForChatActivity
import com.yx.hospitalonline.ui.im.HomeCareActivity
import com.yx.hospitalonline.ui.im.plugin.MedicalRecordPlugin
import com.yx.hospitalonline.ui.im.plugin.PresPlugin
import com.yx.hospitalonline.ui.inspection.ReportApplyActivity
import com.yx.hospitalonline.ui.medicineequipment.CreateMEOrderActivity
import com.yx.hospitalonline.ui.message.QuickReplyListActivity
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugZYActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getIsHNYX
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView

import io.rong.imkit.InputBar
import io.rong.imkit.RongExtension
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.plugin.IPluginModule


/**
 * The fragment must be hosted by a ChatActivity: onViewCreated and most menu handlers cast
 * activity to ChatActivity with no check.
 */
class KYConversationFragment: ConversationFragment() {

    /**
     * Bound to R.id.tv_dzbl. initToolsLayout looks up the same id through requireView() to set its
     * visibility.
     */
    private lateinit var mTvDzbl: TextView
    private lateinit var mTvYz: TextView
    private lateinit var mTvCygj: TextView
    private lateinit var mSwichLayout: View
    // 复诊服务状态，"C" 表示已开通
    private var mFzServiceStatus: String? = ""
    /**
     * Public lateinit, set in onViewCreated. Reading it earlier, for example through
     * setRangExtensionLayout or rongPluginLayoutControl before the view exists, throws
     * UninitializedPropertyAccessException. It supplies the conversation target id to every
     * started activity.
     */
    lateinit var mRongExtension: RongExtension
    /**
     * Null until initToolsLayout runs. After that it is never null, because the parameter it
     * copies is non-null; the mExtraBean!! reads inside the installed handlers rely on this.
     */
    private var mExtraBean: IMExtraBean? = null
    private var mIMPreExtraBean: IMPreExtraBean? = null
    /**
     * Holds the DIAGNOSE of the newest case record from the last getDiagnostic call. An empty
     * result leaves it unchanged, so the earlier diagnosis is sent again.
     */
    private var mDiagnoseVal = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRongExtension = view.findViewById<RongExtension>(R.id.rc_extension)
        mTvDzbl = view.findViewById(R.id.tv_dzbl)
        mTvYz = view.findViewById(R.id.tv_yz)
        mTvCygj = view.findViewById(R.id.tv_cygj)
        mSwichLayout = view.findViewById(R.id.rc_switch_layout)
        // The input bar style changes only when getIsHNYX() returns exactly the string "true"; any
        // other value, null included, keeps the default style.
        if ("true" == getIsHNYX()) {
            mRongExtension.setInputBarStyle(InputBar.Style.STYLE_CONTAINER_EXTENSION)
        }
        // mFzServiceStatus keeps its initial empty value until this request succeeds. Until then, every
        // action gated on "C" shows the toast instead.
        getConsultRates(activity as ChatActivity)
    }
    /**
     * GONE removes the extension from layout, so the rest of the screen takes its space; it is not
     * just hidden in place.
     */
    fun setRangExtensionLayout(isShow: Boolean){
        if(isShow) {
            mRongExtension.visibility = View.VISIBLE
        } else {
            mRongExtension.visibility = View.GONE
        }
    }

    /**
     * Installs the three click handlers and sets tv_dzbl visibility from dzType. The handlers
     * capture dzType and the beans, so calling this again with other values is the only way to
     * change the menus. mFzServiceStatus and the user are read at click time, not here.
     */
    fun initToolsLayout(iMExtraBean: IMExtraBean, iMPreExtraBean: IMPreExtraBean, dzType: String?) {
        mExtraBean = iMExtraBean
        mIMPreExtraBean = iMPreExtraBean

        // The status check runs on each click, so a consult-rates reply that arrives after
        // initToolsLayout still takes effect.
        mTvDzbl.click {
            if (mFzServiceStatus != "C"){
                Toast.makeText(context, "未开通复诊服务" ,Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(activity, MakePrescriptionActivity::class.java)
                intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, iMExtraBean)
                intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, iMPreExtraBean)
                (activity as ChatActivity).startActivityForResult(intent, MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST)
            }
        }

        // Each branch maps popup positions by index into its string array, after any removals.
        // Reordering an array changes which action a position runs unless the matching when is
        // changed as well.
        mTvYz.click {
            when(dzType ){
                "DZ_FZ" ->{
                    // DZ_FZ: the full chat_advice_pop list has five positions, 0 to 4.
                    val chatAdviceArray = activity?.resources?.getStringArray(R.array.chat_advice_pop)
                    var selectorPopUpWindow = CommonBtnPopView(activity)
                    val list = chatAdviceArray?.toMutableList()
                    val user = getUser()
                    // The user is read again on every click, so a change to CHN_FLG shows up the
                    // next time the menu opens.
                    if("1" == user?.getCHN_FLG()){
                        selectorPopUpWindow.addData(list)
                        selectorPopUpWindow.setPopItemClick{ _, _, position ->
                            selectorPopUpWindow.dismiss()
                            when(position){
                                0 -> {
                                    checkMedicalRecord(activity as ChatActivity)
                                }
                                1 -> {
                                    checkMedicalRecord(activity as ChatActivity, isZy = true)
                                }
                                2 -> {
                                    checkMedicalRecord(activity as ChatActivity, hasReport = true)
                                }
                                3 -> {
                                    startChooseDepOrDoc()
                                }
                                4 -> {
                                    getDiagnostic(activity as ChatActivity)
                                }
                            }

                        }
                    } else {
                        // Removes the entry that the full list maps to checkMedicalRecord with
                        // isZy = true, and every later entry moves up one place. For example, the
                        // report action moves from position 2 to 1, and getDiagnostic moves from 4
                        // to 3.
                        list?.removeAt(1)
                        selectorPopUpWindow.addData(list)
                        selectorPopUpWindow.setPopItemClick{ _, _, position ->
                            selectorPopUpWindow.dismiss()
                            when(position){
                                0 -> {
                                    checkMedicalRecord(activity as ChatActivity)
                                }
                                1 -> {
                                    checkMedicalRecord(activity as ChatActivity, hasReport = true)
                                }
                                2 -> {
                                    startChooseDepOrDoc()
                                }
                                3 -> {
                                    getDiagnostic(activity as ChatActivity)
                                }
                            }

                        }
                    }
                    selectorPopUpWindow.showPopupWindow()
                }
                "DZ_KFGL_ZX" ->{
                    // DZ_KFGL_ZX: the menu depends on EXPERT_TYPE first and on CHN_FLG second.
                    val chatAdviceArray = activity?.resources?.getStringArray(R.array.chat_advice_pop_for_kfhl_type)
                    val selectorPopUpWindow = CommonBtnPopView(activity)
                    val list = chatAdviceArray?.toMutableList()
                    val user = getUser()
                    // EXPERT_TYPE "1" gets the full four-entry list, or three entries when CHN_FLG
                    // is not "1".
                    if("1" == user?.getEXPERT_TYPE()){
                        val user = getUser()
                        if("1" == user?.getCHN_FLG()){
                            selectorPopUpWindow.addData(list)
                            selectorPopUpWindow.setPopItemClick{ _, _, position ->
                                selectorPopUpWindow.dismiss()
                                when(position){
                                    0 -> {
                                        checkMedicalRecord(activity as ChatActivity)
                                    }
                                    1 -> {
                                        checkMedicalRecord(activity as ChatActivity, isZy = true)
                                    }
                                    2 -> {
                                        startChooseDepOrDoc()
                                    }
                                    3 -> {
                                        getDiagnostic(activity as ChatActivity)
                                    }
                                }

                            }
                        } else {
                            // Same removal as in DZ_FZ: without index 1, ChooseDepOrDoc moves to
                            // position 1 and getDiagnostic to position 2.
                            list?.removeAt(1)
                            selectorPopUpWindow.addData(list)
                            selectorPopUpWindow.setPopItemClick{ _, _, position ->
                                selectorPopUpWindow.dismiss()
                                when(position){
                                    0 -> {
                                        checkMedicalRecord(activity as ChatActivity)
                                    }
                                    1 -> {
                                        startChooseDepOrDoc()
                                    }
                                    2 -> {
                                        getDiagnostic(activity as ChatActivity)

                                    }
                                }
                            }
                        }
                    } else if ("5" == user?.getEXPERT_TYPE()){
                        // EXPERT_TYPE "5" replaces the array contents with one literal entry, so
                        // position 0 is the only one handled.
                        list?.clear()
                        list?.add("推荐医生")
                        selectorPopUpWindow.addData(list)
                        selectorPopUpWindow.setPopItemClick{ _, _, position ->
                            selectorPopUpWindow.dismiss()
                            when(position){
                                0 -> {
                                    startChooseDepOrDoc()
                                }
                            }

                        }
                    } else {
                        // Shows only the array entries at indices 2 and 3. These map to
                        // startChooseDepOrDoc and getDiagnostic in the full list, and here appear
                        // as positions 0 and 1.
                        selectorPopUpWindow.addData(list?.subList(2,4))
                        selectorPopUpWindow.setPopItemClick{ _, _, position ->
                            selectorPopUpWindow.dismiss()
                            when(position){
                                0 -> {
                                    startChooseDepOrDoc()
                                }
                                1 -> {
                                    getDiagnostic(activity as ChatActivity)
                                }
                            }

                        }

                    }
                    selectorPopUpWindow.showPopupWindow()
                }
                "DZ_ZX_TXT" ->{
                    // DZ_ZX_TXT has no user-based variants. Position 0 opens the report flow
                    // through checkMedicalRecord, so it is still gated by the "C" status.
                    val chatAdviceArray = activity?.resources?.getStringArray(R.array.chat_advice_pop_with_no_sm)
                    val selectorPopUpWindow = CommonBtnPopView(activity)
                    val list = chatAdviceArray?.toMutableList()

                        selectorPopUpWindow.addData(list)
                        selectorPopUpWindow.showPopupWindow()
                        selectorPopUpWindow.setPopItemClick{ _, _, position ->
                            selectorPopUpWindow.dismiss()
                            when(position){
                                0 -> {
                                    checkMedicalRecord(activity as ChatActivity, hasReport = true)
                                }
                                1 -> {
                                    startChooseDepOrDoc()
                                }
                                2 -> {
                                    getDiagnostic(activity as ChatActivity)
                                }
                            }

                        }

                }
                else -> {
                    // For any other dzType, including null, the menu is chat_advice_pop_for_type.
                    // Position 0 opens home care, and positions 1 and 2 open the same actions as
                    // in the other menus.
                    val chatAdviceArray = activity?.resources?.getStringArray(R.array.chat_advice_pop_for_type)
                    val selectorPopUpWindow = CommonBtnPopView(activity)
                    val list = chatAdviceArray?.toMutableList()

                    selectorPopUpWindow.addData(list)
                    selectorPopUpWindow.showPopupWindow()
                    selectorPopUpWindow.setPopItemClick{ _, _, position ->
                        selectorPopUpWindow.dismiss()
                        when(position){
                            0 -> {
                                val user = getUser()
                                // If getUser() returns null, toString() on the null yields the
                                // text "null" as the org id.
                                HomeCareActivity.startHomeCareActivity(activity as ChatActivity, mRongExtension.getTargetId(), mExtraBean, "1", user?.getORG_ID().toString() )
                            }
                            1 -> {
                                startChooseDepOrDoc()
                            }
                            2 -> {
                                getDiagnostic(activity as ChatActivity)
                            }
                        }

                    }
                }
            }

        }

        // Common tools: position 0 opens quick replies, and position 1 opens a second popup of
        // follow-up items.
        mTvCygj.click {
            val selectorList = activity?.resources?.getStringArray(R.array.CygjList)
            val selectorPopUpWindow = CommonBtnPopView(activity)
            val list = selectorList?.toMutableList()
            selectorPopUpWindow.addData(list)
            selectorPopUpWindow.showPopupWindow()
            selectorPopUpWindow.setPopItemClick{ _, _ ,position ->
                selectorPopUpWindow.dismiss()
                when(position){
                    0 -> {
                        startActivity<QuickReplyListActivity>(
                            QuickReplyListActivity.TARGET_ID to mRongExtension.getTargetId(),
                            QuickReplyListActivity.ZX_TYPE to mExtraBean!!.getSrcType().toString()
                        )
                    }
                    1 -> {
                        // DZ_KFGL_ZX uses SfListForGroup, which has a sixth position (5) for
                        // SummaryActivity. Other types use SfList with positions 0 to 4.
                        if (dzType == "DZ_KFGL_ZX") {
                            val selectorList = activity?.resources?.getStringArray(R.array.SfListForGroup)
                            // These vals shadow the outer popup and list, so dismiss() in the
                            // inner listener closes this second popup. The first popup was already
                            // dismissed above.
                            val selectorPopUpWindow = CommonBtnPopView(activity)
                            val list = selectorList?.toMutableList()
                            selectorPopUpWindow.addData(list)
                            selectorPopUpWindow.showPopupWindow()
                            selectorPopUpWindow.setPopItemClick{ _, _ ,position ->
                                selectorPopUpWindow.dismiss()
                                when(position){
                                    0 -> {
                                        startActivity<FollowupPlanForChatActivity>(
                                            FollowupPlanForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            FollowupPlanForChatActivity.IS_SEND_KEY to true,
                                            FollowupPlanForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    1 -> {
                                        startActivity<ChooseArticleForChatActivity>(
                                            ChooseArticleForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseArticleForChatActivity.IS_SEND_KEY to true,
                                            ChooseArticleForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    2 -> {
                                        startActivity<ChooseFurtherConsultationPlanForChatActivity>(
                                            ChooseFurtherConsultationPlanForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseFurtherConsultationPlanForChatActivity.IS_SEND_KEY to true,
                                            ChooseFurtherConsultationPlanForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }

                                    3 -> {
                                        startActivity<ChooseQuestionnaireForChatActivity>(
                                            ChooseQuestionnaireForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseQuestionnaireForChatActivity.IS_SEND_KEY to true,
                                            ChooseQuestionnaireForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    4 -> {
                                        startActivity<CareReminderForChatActivity>(
                                            CareReminderForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            CareReminderForChatActivity.IS_SEND_KEY to true,
                                            CareReminderForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    5 -> {
                                        // SummaryActivity receives its extras under
                                        // CareReminderForChatActivity's TARGET_ID and IM_EXTRA_KEY
                                        // names, with no IS_SEND_KEY flag.
                                        startActivity<SummaryActivity> (CareReminderForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            CareReminderForChatActivity.IM_EXTRA_KEY to mExtraBean)
                                    }
                                }
                            }
                        } else {
                            val selectorList = activity?.resources?.getStringArray(R.array.SfList)
                            val selectorPopUpWindow = CommonBtnPopView(activity)
                            val list = selectorList?.toMutableList()
                            selectorPopUpWindow.addData(list)
                            selectorPopUpWindow.showPopupWindow()
                            selectorPopUpWindow.setPopItemClick{ _, _ ,position ->
                                selectorPopUpWindow.dismiss()
                                when(position){
                                    0 -> {
                                        startActivity<FollowupPlanForChatActivity>(
                                            FollowupPlanForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            FollowupPlanForChatActivity.IS_SEND_KEY to true,
                                            FollowupPlanForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    1 -> {
                                        startActivity<ChooseArticleForChatActivity>(
                                            ChooseArticleForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseArticleForChatActivity.IS_SEND_KEY to true,
                                            ChooseArticleForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    2 -> {
                                        startActivity<ChooseFurtherConsultationPlanForChatActivity>(
                                            ChooseFurtherConsultationPlanForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseFurtherConsultationPlanForChatActivity.IS_SEND_KEY to true,
                                            ChooseFurtherConsultationPlanForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    3 -> {
                                        startActivity<ChooseQuestionnaireForChatActivity>(
                                            ChooseQuestionnaireForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            ChooseQuestionnaireForChatActivity.IS_SEND_KEY to true,
                                            ChooseQuestionnaireForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                    4 -> {
                                        startActivity<CareReminderForChatActivity>(
                                            CareReminderForChatActivity.TARGET_ID to mRongExtension.getTargetId(),
                                            CareReminderForChatActivity.IS_SEND_KEY to true,
                                            CareReminderForChatActivity.IM_EXTRA_KEY to mExtraBean,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // tv_dzbl is visible for DZ_FZ, and for DZ_KFGL_ZX only when EXPERT_TYPE is "1". In every
        // other case it is INVISIBLE, which keeps its space in the row. This is decided once, when
        // the method is called.
        if (dzType == "DZ_FZ") {
            requireView().findViewById<TextView>(R.id.tv_dzbl).visibility = View.VISIBLE
        } else if (dzType == "DZ_KFGL_ZX"){
            val user = getUser()
            if ("1" == user?.getEXPERT_TYPE()) {
                requireView().findViewById<TextView>(R.id.tv_dzbl).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_dzbl).visibility = View.INVISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_dzbl).visibility = View.INVISIBLE
        }

    }


    // 查询病例记录信息
    private fun checkMedicalRecord(activity: ChatActivity, hasReport: Boolean = false, isZy: Boolean = false) {
        // Same gate as the direct prescription entry. Until getConsultRates succeeds with a type
        // "4" entry whose STATUS is "C", only the toast is shown.
        if (mFzServiceStatus != "C"){
            Toast.makeText(context, "未开通复诊服务" ,Toast.LENGTH_SHORT).show()
            return
        }
        activity.showLoading()
        // The records come sorted by a.op_time descending, so list[0] is the newest case record.
        // Both branches below rely on that.
        val params = HashMap<String, String>().apply{
            put("service", "clinicService")
            put("method", "getCaseRecords")
            put("staffUserId", getUser()?.getUSER_ID() ?: "")
            put("bizId", "${mExtraBean?.getDzId()}")
            put("bizType", MakePrescriptionActivity.BLJL.toString())
            put("ORDER_BY_DESC", "desc")
            put("ORDER_BY_MENU", "a.op_time")
        }
        activity.getData(params, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as MedicRecordResult).list
                // When signing is required, a record counts only if the newest one has a non-empty
                // SIGN_TIME. Example: the newest record has SIGN_TIME "". A prescription request
                // then shows the complete-record dialog, while a report request opens
                // ReportApplyActivity with an empty diagnosis.
                if(mExtraBean!!.getMedicalRecordSignature()){
                    if(!list.isNullOrEmpty() && list[0].SIGN_TIME?.isNotEmpty() == true){
                        // hasReport goes to the report form, with the newest record's DIAGNOSEStr
                        // as its diagnosis. Otherwise the record is passed on to the prescription
                        // lookup; isZy chooses the prescription type.
                        if (hasReport){
                            startReportApply(list[0].DIAGNOSEStr)
                        } else {
                            checkPreInfo(list[0], activity, isZy)
                        }
                    } else if(hasReport) {
                        startReportApply("")
                    } else {
                        // OK opens MakePrescriptionActivity through ChatActivity with the stored
                        // beans. Cancel does nothing.
                        KYDialogUtils.showKYDialog(activity as AppCompatActivity, "请先完善患者电子病历", "稍后处理", "完善电子病历", object : KYDialogUtils.IDialogClickListener{
                            override fun onOkClickListener() {
                                val intent = Intent(activity, MakePrescriptionActivity::class.java)
                                intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, mExtraBean)
                                intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, mIMPreExtraBean)
                                activity.startActivityForResult(intent, MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST)
                            }

                            override fun onCancelkListener() {
                            }

                        })
                    }
                } else {
                    // Without the signing requirement, any newest record counts, signed or not.
                    // Only an empty or null list leads to the dialog or to an empty report.
                    if(list.isNullOrEmpty()){
                        if(hasReport) {
                            startReportApply("")
                        } else {
                            KYDialogUtils.showKYDialog(activity as AppCompatActivity, "请先完善患者电子病历", "稍后处理", "完善电子病历", object : KYDialogUtils.IDialogClickListener{
                                override fun onOkClickListener() {
                                    val intent = Intent(activity, MakePrescriptionActivity::class.java)
                                    intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, mExtraBean)
                                    intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, mIMPreExtraBean)
                                    activity.startActivityForResult(intent, MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST)
                                }

                                override fun onCancelkListener() {
                                }

                            })
                        }

                    } else {
                        if (hasReport){
                            startReportApply(list[0].DIAGNOSEStr)
                        } else {
                            checkPreInfo(list[0], activity, isZy)
                        }

                    }
                }

            }

            // Errors are ignored: no toast and no navigation follow a failed request.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     * Unlike checkMedicalRecord, this has no "C" status gate. It sends the same case-record query,
     * so a change to those parameters belongs in both methods.
     */
    internal fun getDiagnostic(activity: ChatActivity ){
        activity.showLoading()
        val params = HashMap<String, String>().apply{
            put("service", "clinicService")
            put("method", "getCaseRecords")
            put("staffUserId", getUser()?.getUSER_ID() ?: "")
            put("bizId", "${mExtraBean?.getDzId()}")
            put("bizType", MakePrescriptionActivity.BLJL.toString())
            put("ORDER_BY_DESC", "desc")
            put("ORDER_BY_MENU", "a.op_time")
        }
        activity.getData(params, MedicRecordResult::class.java, object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as MedicRecordResult).list
                // An empty result still goes on to start CreateMEOrderActivity, using whatever
                // mDiagnoseVal already holds. A null DIAGNOSE becomes the text "null" through
                // toString().
                if (!list.isNullOrEmpty()){
                    mDiagnoseVal = list[0].DIAGNOSE.toString()
                }
                // The Fragment extension starts it through the activity, so ChatActivity gets the
                // result (request 500) and sends the medicine-list card.
                startActivityForResult<CreateMEOrderActivity>(
                    500, "IS_HL" to false, "TARGET_ID" to mRongExtension.getTargetId(),
                    "PATIENT_USER_ID" to mIMPreExtraBean?.getUserId(),
                    "DIAGNOSTIC_KEY" to mDiagnoseVal,
                    "EXTRA_BEAN" to mExtraBean
                )


            }

            // A failed request starts nothing, so the order screen does not open.
            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    /**
     * Opens the report form for the stored patient. icdVal defaults to "" when no signed or
     * existing record gives a diagnosis.
     */
    fun startReportApply(icdVal: String = "") {
        startActivity<ReportApplyActivity>( "USER_INFO_KEY" to mExtraBean,
            "ICD_VAL_KEY" to icdVal, "USER_ID_KEY" to mIMPreExtraBean?.getUserId())
    }


    /**
     * Looks up existing prescriptions for this consultation and opens the drug screen that isZy
     * selects, carrying the chosen record's id.
     */
    private fun checkPreInfo(medicRecordBean: MedicRecordResult.MedicRecordBean, activity: ChatActivity,isZy: Boolean){
        activity.showLoading()
        val params = HashMap<String, String>().apply {
            put("service", "presService")
            put("method", "getPresInfoListByHlwyy")
            if (isZy) {
                // presType "2" asks for the isZy prescriptions and "1" for the rest; the same flag
                // then chooses the activity below.
                put("presType", "2")
            } else {
                put("presType", "1")
            }
            // Unlike the case-record queries, which send "" for a missing user, these toString()
            // calls send the text "null".
            put("docUserId", getUser()?.getUSER_ID().toString())

            put("fromSrc", "${mExtraBean?.getDzId()}")
            put("fromType", "fz")
            put("depId", getUser()?.getDEP_ID().toString())
            put("orgId", getUser()?.getORG_ID().toString())
        }

        activity.getData(params, PresResult::class.java, object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as PresResult).getPresList()
                if (isZy){
                    val intent = Intent(activity, PrescriptionDrugZYActivity::class.java)
                    intent.putExtra(PrescriptionDrugZYActivity.IM_USER_EXTRA_KEY, mExtraBean)
                    intent.putExtra(PrescriptionDrugZYActivity.CHAT_PRE_INFO_KEY, mIMPreExtraBean)
                    intent.putExtra("MEDICRECORDBEAN_KEY", medicRecordBean.getRECORD_ID())
                    // Copied into an ArrayList so it can be put as a Serializable extra.
                    // DIAGNOSTIC_KEY is added only when at least one prescription exists, taken
                    // from the first one's ICD_VAL.
                    val presList = ArrayList(list)
                    intent.putExtra(PrescriptionDrugZYActivity.PRES_LIST, presList)
                    if (presList.size != 0) {
                        intent.putExtra(PrescriptionDrugZYActivity.DIAGNOSTIC_KEY, presList[0].ICD_VAL)
                    }
                    // Started through ChatActivity with each activity's own PRE_DRUG_REQUEST_CODE,
                    // so ChatActivity receives the result.
                    activity.startActivityForResult(intent, PrescriptionDrugZYActivity.PRE_DRUG_REQUEST_CODE)
                } else {
                    val intent = Intent(activity, PrescriptionDrugActivity::class.java)
                    intent.putExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY, mExtraBean)
                    intent.putExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY, mIMPreExtraBean)
                    intent.putExtra("MEDICRECORDBEAN_KEY", medicRecordBean.getRECORD_ID())
                    val presList = ArrayList(list)
                    intent.putExtra(PrescriptionDrugActivity.PRES_LIST, presList)
                    if (presList.size != 0) {
                        intent.putExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY, presList[0].ICD_VAL)
                    }
                    activity.startActivityForResult(intent, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE)
                }


            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }
    /**
     * Scans the installed plugins; if more than one instance of a class exists, the last one wins.
     * Showing adds MedicalRecordPlugin only when none is present, so repeated calls do not
     * duplicate it. It also marks the PresPlugin to display prescriptions. Hiding removes only the
     * MedicalRecordPlugin and leaves the PresPlugin flag as it was.
     */
    fun rongPluginLayoutControl(isShow: Boolean){
        var medicalRecordModule: IPluginModule? = null
        var presPluginModule: IPluginModule? = null
        for (module in mRongExtension.pluginModules){
            if(module is MedicalRecordPlugin){
                medicalRecordModule = module
            }
            if(module is PresPlugin) {
                presPluginModule = module
            }
        }
        if (isShow){
            if (medicalRecordModule == null) mRongExtension.addPlugin(MedicalRecordPlugin())
            (presPluginModule as PresPlugin).setMHasDisPlayPrescription(true)
        } else {
            mRongExtension.removePlugin(medicalRecordModule)
        }
    }

    /**
     * Opens department or doctor selection for this conversation, passing the fixed "1" argument
     * and the user's org id as text.
     */
    internal fun startChooseDepOrDoc() {
        val user = getUser()
        ChooseDepOrDocActivity.startChooseDepOrDocActivity(activity as ChatActivity, mRongExtension.getTargetId(), mExtraBean, "1", user?.getORG_ID().toString() )
    }

    /**
     * Reads the doctor's consult rates once, when the view is created. It sets mFzServiceStatus from the
     * first entry whose RATES_TYPE is "4".
     */
    private fun getConsultRates(activity: ChatActivity) {
        // Runs on each onViewCreated, so a recreated view fetches the status again. It goes
        // through ChatActivity.getData like the other requests.
        activity.showLoading()
        val params = HashMap<String, String>().apply {
            put("service", "consultService")
            put("method", "getConsultRates")
            put("staffId", getUser()?.getSTAFF_ID().toString())
        }
        activity.getData(params, ConsultRatesResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Stops at the first match. If no entry has type "4", mFzServiceStatus keeps its previous
                // value.
                for (bean in (successResult as ConsultRatesResult).getConsultRatesList()) {
                    if(bean.RATES_TYPE == "4"){
                        // Example: entries of type "2" and then type "4" with STATUS "C" set the
                        // status to "C". A null STATUS makes it null, which the gates treat as not
                        // open.
                        mFzServiceStatus = bean.STATUS
                        break
                    }
                }

            }

            // On failure mFzServiceStatus stays "", so every gated action keeps showing the toast.
            override fun onError() {

            }
            override fun onError(e: Throwable?) {

            }

        })
    }

}
