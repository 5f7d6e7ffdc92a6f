/*
 * Shows a paged list of network case records for one patient of a user. The user id and patient
 * name come from the intent, and PatientUtil.getUserPatient fetches that user's patients. The
 * first patient whose NAME equals the name is kept in mUserPatientBean. Only then does
 * getCaseRecord request a page and hand it to fillData. Refresh and load-more reuse getCaseRecord
 * once a patient is set, and child clicks on a record open its detail, a report list or a
 * prescription order.
 */
package com.yx.hospitalonline.ui.patient.info

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.order.PrescriptionOrderDetailActivity
import com.yx.hospitalonline.ui.patient.adapter.MedicalRecordAdapter
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startAnkoActivity
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 网络病历
 */
class MedicalRecordActivity:BaseRecyclerActivity() {

    /**
     * Set from the intent in initEvent; it is sent as the user id both to the patient lookup and
     * to the record detail screen.
     */
    var opUserId = ""
    var patientName = ""
    /**
     * Stays null until a patient matching patientName is found; while it is null, refresh and
     * load-more do only what the base class does.
     */
    var mUserPatientBean: UserPatientResult.UserPatientBean ?= null
    override fun getLayoutId() =  R.layout.activity_medical_record_layout

    override fun getAdapter()= MedicalRecordAdapter()

    override fun initEvent() {
        initTitleBar("网络病历")
        mEmptyView.setEmptyImage(R.drawable.ic_medical_record_empty)
        mEmptyView.setEmptyContent("暂无病历记录")
        opUserId = intent.getStringExtra("userId")
        patientName = intent.getStringExtra("patientName")
        mBaseQuickAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean: CaseRecordResult.CaseRecordBean= adapter.getItem(position) as CaseRecordResult.CaseRecordBean
            when(view.id){
                R.id.shadow_layout->startAnkoActivity(MedicalRecordInfoActivity::class.java,
                    Pair("RECORD_ID_KEY", bean.RECORD_ID),Pair(MedicalRecordInfoActivity.USER_ID_KEY,opUserId))
                // Type "2" and type "1" pick the kind of report list, and the record's BIZ_ID is
                // passed in the mUserID slot.
                R.id.tv_audit_report->startList("2",bean.BIZ_ID)
                R.id.tv_inspect_report->startList("1",bean.BIZ_ID)
                R.id.tv_prescription_record-> startAnkoActivity(PrescriptionOrderDetailActivity::class.java,Pair("type","5"),Pair("presId",bean.RECIPE_ID))
            }
        }
        PatientUtil.getUserPatient(this,opUserId,object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as UserPatientResult
                // An empty list shows a dialog, but a non-empty list with no matching NAME leaves
                // mUserPatientBean null and loads nothing.
                if (result.list.size>0){
                    for (item in result.list){
                        if (item.NAME==patientName){
                            mUserPatientBean = item
                            getCaseRecord()
                            break
                        }
                    }
                }else{
                    showNetMessageDialog("未查询到就诊人")
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })

    }

    private fun startList(mType:String ="",mUserID:String){
        InspectReportListActivity.startInspectActivity(mActivity,mType,mUserID)
    }
    override fun onRefresh() {
        super.onRefresh()
        mUserPatientBean?.apply {
            getCaseRecord()
        }

    }

    override fun onLoadMore() {
        super.onLoadMore()
        mUserPatientBean?.apply {
            getCaseRecord()
        }
    }

    private fun getCaseRecord(){
        val map = hashMapOf<String, String>()
        map["service"] = "clinicService"
        map["method"] = "getCaseRecords"
        // Kotlin turns a null here into the text "null", so a missing user or patient still sends
        // a value.
        map["orgId"] = getUser()?.ORG_ID.toString()
        map["isJc"] = "Y"
        map["isJy"] = "Y"
        map["bizType"] = MakePrescriptionActivity.BLJL
        map["pId"] = mUserPatientBean?.PATIENT_ID.toString()
        // Row window for the current page: with mPage 2 and mNormalCount 10, MIN_ROWS is 20 and
        // MAX_ROWS is 30.
        map["MIN_ROWS"] = (mPage * mNormalCount).toString()
        map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        getData(map, CaseRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                val result = successResult as CaseRecordResult
                val list = result.list
                // A page shorter than mNormalCount is taken as the end, so its last item gets
                // IS_LAST. With mNormalCount 10 and 4 rows, the fourth row is flagged; a full page
                // or an empty page is not.
                if (list.isNotEmpty() && list.size<mNormalCount) {
                    list.last().IS_LAST=true
                }
                fillData(list)
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }
    override fun recyclerViewItemDecorationVisibility() = false

}
