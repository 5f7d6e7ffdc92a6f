/*
 * Shows one patient's outpatient visit records for the user whose id and patient name arrive as
 * intent extras. Loading runs as a chain. First the user's patient list is fetched, and the first
 * entry whose name equals the passed name supplies an ID card number. That number fetches the
 * hospital patient record into mPatientBean, and only then does onRefresh request the visit list
 * and hand it to fillData. mPatientBean gates every record request, and mCardId is copied onto
 * each tapped record before it goes to the detail screen.
 */
package com.yx.hospitalonline.ui.im

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.adapter.HospitalRecordsAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.toBundle

class MedicalRecordsForPatientInfoActivity : BaseRecyclerActivity() {

    companion object {
        /**
         * These are extra keys that callers must set; initEvent reads both with !!, so a missing
         * extra throws when the screen starts.
         */
        const val OPUSER_ID = "opuser_id"
        const val PATIENT_NAME = "patient_name"
    }

    /**
     * Null until getPatient succeeds; onRefresh and onLoadMore return early while it is null, so
     * no record list is requested before the patient is resolved.
     */
    var mPatientBean: PatientInfoForHospitalResult.PatientInfoHospitalBean? = null

    private var mOpUserId = ""

    /**
     * ID card number of the matched patient; it stays empty if no name matches.
     */
    private var mCardId = ""

    var mPatientName = ""

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HospitalRecordsAdapter()
    }

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无就诊记录")

        mOpUserId = intent.getStringExtra(OPUSER_ID)!!
        mPatientName = intent.getStringExtra(PATIENT_NAME)!!

        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as CaseRecordForHospitalResult.CaseRecordForHospitalBean

            // Copies the card number from the patient lookup onto the record so it travels inside
            // the parcelled bean; a tap before the lookup finishes passes an empty string.
            bean.setCardId(mCardId)

            val context: Context = this@MedicalRecordsForPatientInfoActivity
            val recordIntent = Intent(context, MedicalRecordInfoForHospitalActivity::class.java)
            // the record screen is always started with the new-task flag
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            recordIntent.putExtras(arrayOf(
                    "RECORD_ID_KEY" to bean.recordId,
                    "USER_ID_KEY" to mOpUserId,
                    "PATIENT_INFO_KEY" to bean
                    ).toBundle())
            context.startActivity(recordIntent)
        }

        // Errors from this lookup show nothing, unlike the later requests, which show a dialog.
        PatientUtil.getUserPatient(this, mOpUserId, object : HttpUtils.onNetworkListener {
            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }

            override fun onSuccess(successResullt: BaseResult<*>) {
                val patientResult = successResullt as UserPatientResult

                val list = patientResult.list

                if(list.size > 0){
                    // The return below leaves onSuccess itself because forEach is inline, so only
                    // the first name match triggers getPatient; when no entry matches, nothing
                    // more happens and the list stays empty.
                    list.forEach {
                        if(it.NAME == mPatientName){
                            mCardId = it.ID_CARD
                            getPatient(it.ID_CARD)
                            return
                        }
                    }
                } else {
                    showNetMessageDialog("未查询到就诊人")
                }
            }

        })


    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)

        // Pull-to-refresh and load-more are switched off here, so the record list is loaded when
        // the patient lookup calls onRefresh.
        mSwipeRefreshLayout.isEnabled = false

        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }

    private fun getPatient(cardNo: String){
        val map = mutableMapOf<String, Any>()
        map["method"] = "getPatient"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        // Card type is sent as a fixed value, and the record list request sends the same value.
        map["cardType"] = "4"
        map["cardNo"] = cardNo

        HttpUtils.getInstance()
            .httpPostDataForHospital(map, PatientInfoForHospitalResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onError() {
                    showNetMessageDialog("查询就诊人详情失败")
                }

                override fun onError(e: Throwable) {
                    showNetMessageDialog("查询就诊人详情失败")
                }

                override fun onSuccess(successResullt: BaseResult<*>) {
                    val patientInfoResult = successResullt as PatientInfoForHospitalResult

                    mPatientBean = patientInfoResult.data

                    // Reuses the refresh path to load the records now that mPatientBean is set.
                    onRefresh()
                }

            })
    }

    private fun getHospitalRecord(){
        val map = mutableMapOf<String, Any>()
        map["method"] = "getOutPatientRecordList"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        map["cardType"] = "4"
        // The !! holds because both callers, onRefresh and onLoadMore, return early while
        // mPatientBean is null.
        map["patientId"] = mPatientBean!!.patientId.toString()
        map["cardNo"] = mPatientBean!!.idCard.toString()

        HttpUtils.getInstance()
            .httpPostDataForHospital(map, CaseRecordForHospitalResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onError() {
                    showNetMessageDialog("获取就诊记录失败")
                }

                override fun onError(e: Throwable) {
                    showNetMessageDialog("获取就诊记录失败")
                }

                override fun onSuccess(successResullt: BaseResult<*>) {
                    val recordResult = successResullt as CaseRecordForHospitalResult

                    val recordList = recordResult.data

                    // The whole returned list goes to the base fillData, and the request sends no
                    // page parameter.
                    fillData(recordList)
                }

            })
    }

    override fun onRefresh() {
        super.onRefresh()

        if(mPatientBean == null) return

        getHospitalRecord()
    }


    override fun onLoadMore() {
        super.onLoadMore()

        if(mPatientBean == null) return

        getHospitalRecord()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_record_for_patient_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
