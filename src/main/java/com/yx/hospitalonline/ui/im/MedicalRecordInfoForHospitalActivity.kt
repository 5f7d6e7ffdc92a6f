/*
 * Shows one in-hospital medical record: afterCreate reads the record id, user id and a patient
 * bean from the intent extras, then getOutPatientRecordDetail posts a request for the record
 * detail. On success the response bean is stored in mRecordBean, and fillData writes the patient
 * header and the record sections into the layout. fillData reads both mPatientInfo and
 * mRecordBean, so it must run only after afterCreate has set the first and the request has set the
 * second. Either error callback only hides the loading indicator, which leaves every view as the
 * layout defines it.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult
import com.yx.hospitalonline.bean.result.PatientRecordDetailForHospitalResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.MedicalRecordItemView

class MedicalRecordInfoForHospitalActivity : BaseActivity() {
    var mRecordId: String = ""
    var mUserId: String = ""
    /**
     * Assigned only in the success callback, so reading it before a successful response throws.
     */
    lateinit var mRecordBean: PatientRecordDetailForHospitalResult.PatientRecordDetailForHospitalBean
    /**
     * Taken from the PATIENT_INFO_KEY extra; the cast in afterCreate fails if that extra holds a
     * different Parcelable type.
     */
    lateinit var mPatientInfo: CaseRecordForHospitalResult.CaseRecordForHospitalBean

    companion object {
        const val RECORD_ID_KEY = "RECORD_ID_KEY"
        const val USER_ID_KEY = "USER_ID_KEY"
        const val PATIENT_INFO_KEY = "PATIENT_INFO_KEY"
    }

    override fun initEvent() {
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mRecordId = intent.getStringExtra(RECORD_ID_KEY)
        mUserId = intent.getStringExtra(USER_ID_KEY)
        // The patient bean must be read before the request starts, because the request sends its
        // cardId.
        mPatientInfo = intent.getParcelableExtra<Parcelable>(PATIENT_INFO_KEY) as CaseRecordForHospitalResult.CaseRecordForHospitalBean
        getOutPatientRecordDetail()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_record_detail_for_hospital
    }

    private fun getOutPatientRecordDetail() {
        // Each of the three callbacks calls dismissLoading, so the indicator closes on both
        // success and failure.
        showLoading()
        val data: MutableMap<String, Any?> = HashMap()
        data["method"] = "getOutPatientRecordDetail"
        // With a null user, the safe call makes this the literal text "null" rather than skipping
        // the key.
        data["orgCode"] = getUser()?.ORG_ID.toString()
        data["recordId"] = mRecordId
        data["cardNo"] = mPatientInfo.cardId.toString()
        HttpUtils.getInstance().httpPostDataForHospital(data, PatientRecordDetailForHospitalResult::class.java, object :
            HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast assumes the listener receives the result class passed above; fillData
                // runs only after this assignment.
                mRecordBean = (successResult as PatientRecordDetailForHospitalResult).data
                fillData()
                dismissLoading()
            }

            override fun onError(e: Throwable?) {
                dismissLoading()
            }

            override fun onError() {
                dismissLoading()
            }

        })
    }

    private fun fillData() {
        // The header fields come from the patient bean passed in, not from the fetched record;
        // each value follows a fixed label prefix.
        findViewById<TextView>(R.id.tv_user_name).text = "姓名："+mPatientInfo.patientName
        findViewById<TextView>(R.id.tv_user_sex).text = "性别："+mPatientInfo.patientGender
        findViewById<TextView>(R.id.tv_user_age).text = "年龄："+mPatientInfo.patientAge
        // Each record section goes to its own MedicalRecordItemView by id; changing a field here
        // means matching the view id in the layout.
        findViewById<MedicalRecordItemView>(R.id.mr_complaint_view).setMRValue(mRecordBean.complaint)
        findViewById<MedicalRecordItemView>(R.id.mr_view_illness).setMRValue(mRecordBean.presentIllness)
        findViewById<MedicalRecordItemView>(R.id.mr_view_previous_history).setMRValue(mRecordBean.pMHistory)
        findViewById<MedicalRecordItemView>(R.id.mr_view_allergy).setMRValue(mRecordBean.allergyHistory)
        findViewById<MedicalRecordItemView>(R.id.mr_view_health_checkup).setMRValue(mRecordBean.physicalExamination)
        findViewById<MedicalRecordItemView>(R.id.mr_view_examination_results).setMRValue(mRecordBean.auxiliaryExamination)
        findViewById<MedicalRecordItemView>(R.id.mr_view_diagnose).setMRValue(mRecordBean.diagnosis)
        findViewById<TextView>(R.id.tv_vis_date).text = "就诊时间: "+mPatientInfo.date
        findViewById<TextView>(R.id.tv_dep_name).text = "科室: "+mPatientInfo.department
        findViewById<TextView>(R.id.tv_doc_name).text = "医生: "+mPatientInfo.doctor
        findViewById<MedicalRecordItemView>(R.id.mr_view_suggest).setMRValue(mRecordBean.advice)
    }
}
