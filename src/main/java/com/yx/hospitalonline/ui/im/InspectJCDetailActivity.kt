/*
 * Shows one patient examination report. The examine id, card number and item name arrive as intent
 * extras, the detail is posted to the hospital API, and the reply fills the text views.
 * afterCreate reads the extras before the request is sent. The lateinit detail bean is set only in
 * the success callback, which then calls fillData.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import android.widget.TextView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientExamineDetailResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

class InspectJCDetailActivity : BaseActivity() {


    /**
     * Intent extra keys; callers must supply all three as strings, because afterCreate applies !!
     * to each and a missing one crashes the activity at start.
     */
    companion object {
        const val EXAMINE_ID = "EXAMINE_ID"
        const val CARD_ID = "CARD_ID"
        const val XM = "XM"
    }

    private var mExamineId = ""
    private var mCardId = ""
    private var mXm = ""
    /**
     * Reading this before the request succeeds throws, so fillData may run only after the success
     * callback assigns it.
     */
    lateinit var mPatientExamineDetailBean: PatientExamineDetailResult.PatientExamineDetailBean

    override fun getLayoutId(): Int {
        return R.layout.activity_patient_examine_detail_layout
    }

    override fun initEvent() {
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        mExamineId = intent.getStringExtra(EXAMINE_ID)!!
        mCardId = intent.getStringExtra(CARD_ID)!!
        mXm = intent.getStringExtra(XM)!!

        initTitleBar("检查报告详情")

        getPatientExamineDetail()
    }

    private fun getPatientExamineDetail() {
        showLoading()
        val params = HashMap<String, Any>()
        params["method"] = "getPatientExamineDetail"
        // With no logged-in user the ?. chain yields null, and the org code is sent as the text
        // "null".
        params["orgCode"] = getUser()?.ORG_ID.toString()
        params["examineId"] = mExamineId
        params["cardNo"] = mCardId
        HttpUtils.getInstance().httpPostDataForHospital(
            params,
            PatientExamineDetailResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(result: BaseResult<*>?) {
                    // The bean must be set before fillData reads it; the loading indicator closes
                    // only after the views are filled.
                    mPatientExamineDetailBean = (result as PatientExamineDetailResult).data

                    fillData()

                    dismissLoading()
                }

                // On either failure only the loading indicator is removed, and the views keep
                // their layout defaults.
                override fun onError(e: Throwable?) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }
            })
    }

    private fun fillData() {
        findViewById<TextView>(R.id.tv_name).text = mPatientExamineDetailBean.patientName
        findViewById<TextView>(R.id.tv_sex).text = mPatientExamineDetailBean.patientGender
        findViewById<TextView>(R.id.tv_age).text = mPatientExamineDetailBean.patientAge

        // The item name comes from the intent extra, not from the server reply.
        findViewById<TextView>(R.id.tv_jcxm).text = mXm
        findViewById<TextView>(R.id.tv_dep).text = mPatientExamineDetailBean.department
        findViewById<TextView>(R.id.tv_create_time).text =
            mPatientExamineDetailBean.prescriptionDate

        findViewById<TextView>(R.id.tv_what_see).text = mPatientExamineDetailBean.whatSee
        findViewById<TextView>(R.id.tv_check_result).text = mPatientExamineDetailBean.checkResult
    }
}
