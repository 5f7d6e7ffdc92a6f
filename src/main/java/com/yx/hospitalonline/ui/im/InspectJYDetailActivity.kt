/*
 * Shows the detail of one lab report. afterCreate reads the inspection id and card number from the
 * launching intent, sets the title and posts a request to the hospital service through HttpUtils.
 * On success the returned bean is stored in a lateinit field, and fillData copies its patient
 * fields into TextViews and passes its inspection list to a lazily built adapter on the
 * RecyclerView. fillData may only run after that field is assigned. A loading indicator is shown
 * before the request and dismissed on success or on either error callback.
 */
package com.yx.hospitalonline.ui.im

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientInspectionDetailResult
import com.yx.hospitalonline.ui.im.adapter.PatientInspectionDetailListAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class InspectJYDetailActivity : BaseActivity() {

    private var mInspectionId: String = ""
    private var mCardId: String = ""

    lateinit var mPatientInspectionDetailBean: PatientInspectionDetailResult.PatientInspectionDetailBean

    override fun getLayoutId(): Int {
        return R.layout.activity_patient_inspection_detail_layout
    }

    override fun initEvent() {
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // Callers must put both extras under the companion keys; the !! throws if either is
        // absent.
        mInspectionId = intent.getStringExtra(INSPECTION_ID)!!
        mCardId = intent.getStringExtra(CARD_ID)!!

        initTitleBar("检验报告详情")
        getOutPatientRecordDetail()
    }

    /**
     * 获取数据
     */
    private fun getOutPatientRecordDetail() {
        showLoading()
        // The "method" entry selects the server operation; the other entries identify the
        // organisation, report and patient card.
        val params: MutableMap<String, Any> = HashMap()
        params["method"] = "getPatientInspectionDetail"
        // If getUser() returns null, the safe call yields null and toString() sends the text
        // "null" as orgCode.
        params["orgCode"] = getUser()?.ORG_ID.toString()
        params["inspectionId"] = mInspectionId
        params["cardNo"] = mCardId
        HttpUtils.getInstance()
            .httpPostDataForHospital(
                params,
                PatientInspectionDetailResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        // The cast relies on HttpUtils having parsed the response into the class
                        // passed above; the bean is assigned before fillData reads it.
                        mPatientInspectionDetailBean = (successResult as PatientInspectionDetailResult).data
                        fillData()
                        dismissLoading()
                    }

                    // On failure only the loading indicator is cleared, so the views keep their
                    // layout defaults.
                    override fun onError(e: Throwable?) {
                        dismissLoading()
                    }

                    override fun onError() {
                        dismissLoading()
                    }
                })
    }


    private fun fillData() {
        findViewById<TextView>(R.id.tv_name).text = mPatientInspectionDetailBean.patientName
        findViewById<TextView>(R.id.tv_sex).text = mPatientInspectionDetailBean.patientGender
        findViewById<TextView>(R.id.tv_age).text = mPatientInspectionDetailBean.patientAge
        findViewById<TextView>(R.id.tv_dep).text = mPatientInspectionDetailBean.department
        findViewById<TextView>(R.id.tv_create_time).text = mPatientInspectionDetailBean.prescriptionDate

        // Because both values are lazy, repeated calls reattach the same layout manager and
        // adapter instances.
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        // setList replaces the adapter's contents with the report's inspection rows.
        mAdapter.setList(mPatientInspectionDetailBean.inspectionList)
    }

    private val mAdapter by lazy {
        PatientInspectionDetailListAdapter()
    }

    private val mLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    companion object {
        const val INSPECTION_ID: String = "INSPECTION_ID"
        const val CARD_ID: String = "CARD_ID"
    }
}
