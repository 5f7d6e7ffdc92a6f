/*
 * Displays the detail of one hospital prescription. The prescription id and patient info arrive as
 * intent extras, a single request fetches the detail, and on success the patient fields, diagnosis
 * and drug list are written into the layout. The loading indicator is shown before the request and
 * dismissed in both error callbacks and after filling on success. mPresBean is lateinit and
 * assigned only in the success callback, which is the sole caller of fillData, so fillData never
 * reads it before it is set.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult
import com.yx.hospitalonline.bean.result.PatientPresDetailForHospitalResult
import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderDetailForHospitalAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

class PatientPresDetailForHospitalActivity : BaseActivity() {

    companion object {
        /**
         * These are the same literal key strings as the extras the visit-record list puts on its
         * intent.
         */
        const val USER_ID_KEY = "USER_ID_KEY"
        const val RECORD_ID_KEY = "RECORD_ID_KEY"
        const val PATIENT_INFO_KEY = "PATIENT_INFO_KEY"
    }

    var mUserId = ""

    var mRecordId = ""

    /**
     * Assigned only in onSuccess; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPresBean: PatientPresDetailForHospitalResult.PatientPresDetailForHospitalBean

    /**
     * Parcelled bean from the PATIENT_INFO_KEY extra; its idCard becomes the cardNo of the detail
     * request.
     */
    lateinit var mPatientInfo: PatientInfoForHospitalResult.PatientInfoHospitalBean

    /**
     * Lazy, so the adapter and layout manager are first built when fillData attaches them to
     * rv_list.
     */
    private val mAdapter by lazy {
        PrescriptionOrderDetailForHospitalAdapter()
    }

    private val mLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // All three extras are read with !!, so a missing one throws before any request is sent.
        mRecordId = intent.getStringExtra(RECORD_ID_KEY)!!
        mUserId = intent.getStringExtra(USER_ID_KEY)!!

        mPatientInfo = intent.getParcelableExtra(PATIENT_INFO_KEY)!!

        getOutPatientRecordDetail()
    }

    private fun getOutPatientRecordDetail() {
        showLoading()

        val map = mutableMapOf<String, Any>()
        map["method"] = "getPatientPrescriptionDetail"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        map["prescriptionId"] = mRecordId
        map["cardNo"] = mPatientInfo.idCard.toString()

        HttpUtils.getInstance()
            .httpPostDataForHospital(
                map,
                PatientPresDetailForHospitalResult::class.java,
                object : HttpUtils.onNetworkListener {

                    // Errors only dismiss the loader; the views keep their layout defaults and no
                    // message is shown.
                    override fun onError(e: Throwable) {
                        dismissLoading()
                    }

                    override fun onError() {
                        dismissLoading()
                    }

                    override fun onSuccess(successResullt: BaseResult<*>) {
                        val docDetail =
                            (successResullt as PatientPresDetailForHospitalResult).data

                        mPresBean = docDetail

                        fillData()

                        dismissLoading()
                    }

                })
    }

    private fun fillData() {
        findViewById<TextView>(R.id.tv_name).text = mPresBean.patientName
        findViewById<TextView>(R.id.tv_sex).text = mPresBean.patientGender
        findViewById<TextView>(R.id.tv_age).text = mPresBean.patientAge
        findViewById<TextView>(R.id.tv_nation).text = mPresBean.nation
        findViewById<TextView>(R.id.tv_marriage).text = mPresBean.marriage
        findViewById<TextView>(R.id.tv_phone_num).text = mPresBean.phone
        findViewById<TextView>(R.id.tv_address).text = mPresBean.address
        findViewById<TextView>(R.id.tv_dep).text = mPresBean.department
        findViewById<TextView>(R.id.tv_create_time).text = mPresBean.prescriptionDate
        findViewById<TextView>(R.id.tv_doc_diagnose).text = mPresBean.diagnosis

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        // An empty drug list skips setList, so the adapter keeps whatever it held before, which is
        // nothing on the first fill.
        if (mPresBean.drugList.isNotEmpty()) {
            mAdapter.setList(mPresBean.drugList)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescription_order_detail_for_hospital_layout
    }

    override fun initEvent() {

    }
}
