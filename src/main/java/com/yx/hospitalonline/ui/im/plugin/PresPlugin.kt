/*
 * Adds a chat-panel plugin that shows a pop-up of options and, for the chosen one, loads the
 * patient's case records and then opens either the inspection-request list or a prescription
 * screen. onClick copies the extension, host activity and the chat's two extra beans into fields.
 * checkMedicalRecord and checkPreInfo read those fields later inside network callbacks, so onClick
 * must run first. The flow is pop-up, then case-record query, then, on the prescription path, a
 * prescription query that picks the screen. Prescription screens are started through the
 * RongExtension so their results reach this plugin's onActivityResult.
 */
package com.yx.hospitalonline.ui.im.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yx.hospitalonline.R
import com.yx.hospitalonline.bean.info.IMExtraBean
import com.yx.hospitalonline.bean.info.IMPreExtraBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MedicRecordResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.im.ChatActivity
import com.yx.hospitalonline.ui.inspection.ReportApplyActivity
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.ktDrawable
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule

/**
 * @Package:        com.yx.hospitalonline.ui.im.plugin
 * @Description:     处方插件
 */
class PresPlugin:IPluginModule {
    /**
     * Host activity set in onClick; startReportApply uses a safe call, so it launches nothing
     * while this is null.
     */
    private var _context: FragmentActivity? = null
    private var targetId: String = ""
    /**
     * Copied from ChatActivity on every onClick; any method that reads it before the first click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mExtraBean: IMExtraBean
    lateinit var mIMPreExtraBean: IMPreExtraBean
    /**
     * Decides which option list is shown and how tapped positions map to actions. It starts false,
     * becomes true only through the setter, and onClick forces it back to false whenever
     * diagnosisType is "0".
     */
    var mHasDisPlayPrescription = false  //是否显示处方

    /**
     * The public var already generates a JVM setter with this name, so the explicit function needs
     * a different JVM name to avoid a signature clash.
     */
    @JvmName("alias_setMHasDisPlayPrescription")
    fun setMHasDisPlayPrescription(value: Boolean) { mHasDisPlayPrescription = value }

    /**
     * Kept so that checkPreInfo can start prescription screens with startActivityForPluginResult
     * and have results delivered back to this plugin.
     */
    lateinit var mRongExtension:RongExtension  //融云扩展对象

    /**
     * Only a RESULT_OK for the drug request code is read; a null intent returns early before the
     * prescription id and diagnosis extras are read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(Activity.RESULT_OK==resultCode){
            when(requestCode){
                PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE->{
                    val data_ =  data?:return
                    val preId_ = data_.getStringExtra("PRE_ID_KEY")
                    val diagnose_ = data_.getStringExtra("diagnose")
                    if(!StringUtils.isEmpty(preId_)){

                    }

                }
            }
        }
    }

    override fun onClick(fragment: Fragment, rongExtension: RongExtension) {
        mRongExtension = rongExtension
        _context = fragment.activity
        targetId = rongExtension.targetId

        // The plugin assumes it is hosted in ChatActivity; any other host, or a fragment with no
        // activity, makes this cast throw.
        val chatActivity = (fragment.activity as ChatActivity)
        mExtraBean = chatActivity.mIMExtraBean
        mIMPreExtraBean = chatActivity.mIMPreExtraBean
        //已签发处方不在显示处方
        if(mIMPreExtraBean.diagnosisType=="0"){
            mHasDisPlayPrescription = false
        }

        // With prescriptions shown, the chat_advice_pop list is used; otherwise the list is
        // swapped for chat_advice_jyjc_pop. If resources are unavailable the array stays null and
        // null is passed to addData.
        var curStrArray : Array<String>? = chatActivity.resources?.getStringArray(R.array.chat_advice_pop)
        if(!mHasDisPlayPrescription){
            curStrArray = chatActivity.resources?.getStringArray(R.array.chat_advice_jyjc_pop)
        }

        val presPop = CommonBtnPopView(chatActivity)
        presPop.addData(curStrArray?.toMutableList())
        presPop.showPopupWindow()
        // With prescriptions shown, position 0 takes the case-record path to prescribing and any
        // other position opens the inspection request. Without prescriptions, every position opens
        // the inspection request, e.g. position 0 gives checkMedicalRecord(chatActivity, true).
        presPop.setPopItemClick{adapter, view, position ->
            presPop.dismiss()
            if(mHasDisPlayPrescription){
                if(position==0){
                    //电子病历
                    checkMedicalRecord(chatActivity)
                }else{
                    //检验申请单
                    checkMedicalRecord(chatActivity,true)
                }
            }else{
                //检验申请单
                checkMedicalRecord(chatActivity,true)
            }
        }
    }

    //点击查询（检验申请单查询，电子病例查询）
    private fun checkMedicalRecord(chatActivity:ChatActivity,isReport:Boolean = false){
        chatActivity.showLoading()
        val params = HashMap<String,Any>()
        params["service"] = "clinicService"
        params["method"] = "getCaseRecords"
        // With no logged-in user the staff id falls back to an empty string.
        params["staffUserId"] = getUser()?.run {
            this.USER_ID
        }?:""
        // Records are looked up by the consultation's dzId under the BLJL business type, requested
        // in descending op_time order.
        params["bizId"] = mExtraBean.dzId.toString()
        params["bizType"] = MakePrescriptionActivity.BLJL.toString()
        params["ORDER_BY_DESC"] = "desc"
        params["ORDER_BY_MENU"] = "a.op_time"
        chatActivity.getData(params,MedicRecordResult::class.java,object: HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                val medicRecordResult = successResult as MedicRecordResult
                // A null list counts as empty here, so it goes to the no-record branch.
                if(!medicRecordResult.list.isNullOrEmpty()){
                    //存在电子病历
                    if(isReport){
                        //取出ICD10
                        val index = 0
                        // The report path passes the first returned record's DIAGNOSEStr on as the
                        // ICD value.
                        val icdVal = medicRecordResult.list.get(index).DIAGNOSEStr
                        startReportApply(icdVal)
                    }else{
                        checkPreInfo(medicRecordResult.list.get(0),chatActivity)
                    }
                }else{
                    if(isReport){
                        // Without any case record, the request list still opens, with the default
                        // empty ICD value.
                        startReportApply()
                    }else{
                        // Prescribing needs a case record, so the doctor is offered
                        // MakePrescriptionActivity. Because chatActivity starts it, the
                        // MAKEPRESCRIPTION_REQEUST result goes to ChatActivity, not to this
                        // plugin.
                        KYDialogUtils.showKYDialog(chatActivity,"请先完善患者电子病历","稍后处理","完善电子病历",object: KYDialogUtils.IDialogClickListener{
                            override fun onOkClickListener() {
                                //跳转到制作处方页面（尝试去完成电子病历）
                                val intent = Intent(chatActivity, MakePrescriptionActivity::class.java)
                                intent.putExtra(MakePrescriptionActivity.IM_USER_EXTRA_KEY, mExtraBean)
                                intent.putExtra(MakePrescriptionActivity.CHAT_PRE_INFO_KEY, mIMPreExtraBean)
                                chatActivity.startActivityForResult(intent,MedicalRecordPlugin.MAKEPRESCRIPTION_REQEUST)
                            }

                            override fun onCancelkListener() {

                            }
                        })
                    }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onError() {

            }
        })
    }

    //跳转申请单列表
    fun startReportApply(icdVal:String = "") {
        // The consultation bean, ICD value and patient user id travel as string-keyed extras.
        _context?.startActivity<ReportApplyActivity>(
            "USER_INFO_KEY" to mExtraBean,
            "ICD_VAL_KEY" to icdVal,
            "USER_ID_KEY" to mIMPreExtraBean.userId
        )
    }

    //获取已经存在的处方，存在则继续开药或进入处方详情，不存在则进入开药页面
    fun checkPreInfo(medicRecordBean:MedicRecordResult.MedicRecordBean,chatActivity:ChatActivity){
        chatActivity.showLoading()
        val params = HashMap<String,Any>()
        params["service"] = "presService"
        params["method"] = "getPresInfoListByHlwyy"
        params["ORDER_BY_MENU"] = "a.PRES_ID"
        params["ORDER_BY_DESC"] = "DESC"
        // Calling toString on a null id yields the text "null", so with no logged-in user this and
        // the department and org ids are sent as "null".
        params["docUserId"] = getUser()?.USER_ID.toString()
        // Prescriptions are matched to this consultation by its dzId with source type "fz",
        // requested newest PRES_ID first.
        params["fromSrc"] = mExtraBean.dzId.toString()
        params["fromType"] = "fz"  //来源类型
        params["depId"] = getUser()?.DEP_ID.toString()
        params["orgId"] = getUser()?.ORG_ID.toString()
        chatActivity.getData(params,PresResult::class.java,object: HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                val presResult = successResult as PresResult
                if(!presResult.presList.isEmpty()){
                    //如果存在处方则跳转到处方页面
                    val presInfo = presResult.presList.get(0) //最新处方
                    // Only the first prescription in the list decides the route. Status "0"
                    // reopens the drug screen with PRE_ID_KEY, so prescribing continues on that
                    // prescription. Any other status opens the order detail with type "2" and
                    // presId.
                    if("0" == presInfo.PRES_STATUS){
                        //跳转到处方开药界面
                        val intent = Intent(_context,PrescriptionDrugActivity::class.java)
                        // All three branches pass the same consultation, chat info, diagnosis and
                        // record id extras; only this branch also passes PRE_ID_KEY.
                        intent.putExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY,mExtraBean)
                        intent.putExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY,mIMPreExtraBean)
                        intent.putExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY,medicRecordBean.DIAGNOSE)
                        intent.putExtra("MEDICRECORDBEAN_KEY",medicRecordBean.RECORD_ID)
                        intent.putExtra(PrescriptionDrugActivity.PRE_ID_KEY,presInfo.PRES_ID)
                        //这个操作在获取到电子病历之后去开药
                        //启动关联处方医嘱
                        mRongExtension.startActivityForPluginResult(intent, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE, this@PresPlugin)
                    }else{
                        //进入处方详情
                        val intent = Intent(_context,PrescriptionOrderDetailActivity::class.java)
                        intent.putExtra("type", "2")
                        intent.putExtra("presId", presInfo.PRES_ID)
                        intent.putExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY,mExtraBean)
                        intent.putExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY,mIMPreExtraBean)
                        intent.putExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY,medicRecordBean.DIAGNOSE)
                        intent.putExtra("MEDICRECORDBEAN_KEY",medicRecordBean.RECORD_ID)
                        //这个操作在获取到电子病历之后去开药
                        //启动关联处方医嘱
                        mRongExtension.startActivityForPluginResult(intent, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE, this@PresPlugin)
                    }
                }else{
                    // When no prescription exists, the drug screen opens without a prescription
                    // id.
                    val intent = Intent(_context,PrescriptionDrugActivity::class.java)
                    intent.putExtra(PrescriptionDrugActivity.IM_USER_EXTRA_KEY,mExtraBean)
                    intent.putExtra(PrescriptionDrugActivity.CHAT_PRE_INFO_KEY,mIMPreExtraBean)
                    intent.putExtra(PrescriptionDrugActivity.DIAGNOSTIC_KEY,medicRecordBean.DIAGNOSE)
                    intent.putExtra("MEDICRECORDBEAN_KEY",medicRecordBean.RECORD_ID)
                    //这个操作在获取到电子病历之后去开药
                    //启动关联处方医嘱
                    mRongExtension.startActivityForPluginResult(intent, PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE, this@PresPlugin)
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onError() {

            }
        })
    }

    /**
     * Supplies the icon and title that the extension panel shows for this plugin.
     */
    override fun obtainDrawable(context: Context): Drawable? {
        return context.ktDrawable(R.drawable.im_plugin_icon_advice)
    }

    override fun obtainTitle(context: Context): String {
        return context.getString(R.string.plugin_advice_string)
    }
}
