/*
 * Shows a paged list of one patient's visit records. initEvent reads the op-user id and patient
 * name from the arguments. It then asks PatientUtil for that user's patients and keeps the first
 * whose NAME matches, and that match triggers the first getCaseRecord. mUserPatientBean then gates
 * later fetches from refresh and load-more, and each page of results goes to fillData in the base
 * class. Tapping a row opens the record detail screen.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.adapter.MedicalRecordsAdapter
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoActivity
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils

class MedicalRecordFragment : BaseRecyclerFragment() {
    /**
     * Bundle keys shared by newInstance and initEvent; both must use the same strings or the
     * values do not round-trip.
     */
    private val OPUSER_ID = "opuser_id"
    private val PATIENT_NAME = "patient_name"

    var mOpUserId = ""
    var mPatientName = ""

    /**
     * Patient picked by name from the lookup; it stays null until a match, and while null
     * load-more fetches nothing.
     */
    var mUserPatientBean: UserPatientResult.UserPatientBean? = null

    /**
     * Packs both values into the arguments Bundle; initEvent reads them back with !!, so a
     * fragment built without this call throws there.
     */
    fun newInstance(
        opuser_id: String,
        patient_name: String
    ): MedicalRecordFragment {
        val fragment = MedicalRecordFragment()
        val bundle = Bundle()
        bundle.putString(OPUSER_ID, opuser_id)
        bundle.putString(PATIENT_NAME, patient_name)
        fragment.arguments = bundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return MedicalRecordsAdapter()
    }

    override fun recyclerViewItemDecorationVisibility() = false

    override fun isImmersionBarEnabled() = false

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无就诊记录")

        mOpUserId = arguments!!.getString(OPUSER_ID)!!
        mPatientName = arguments!!.getString(PATIENT_NAME)!!

        // Each row is cast to CaseRecordBean, so the adapter's items must be that type; the detail
        // screen gets the record id plus the op-user id.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            startActivity<MedicalRecordInfoActivity>("RECORD_ID_KEY" to (adapter.getItem(position) as CaseRecordResult.CaseRecordBean).RECORD_ID, MedicalRecordInfoActivity.USER_ID_KEY to mOpUserId)
        }

        //患者信息
        getUserPatient()
    }

    private fun getUserPatient() {
        // The scan stops at the first patient whose NAME equals mPatientName exactly. If the list
        // is not empty but nothing matches, no record fetch runs and no message shows; the dialog
        // appears only for an empty list.
        PatientUtil.getUserPatient(activity as BaseActivity, mOpUserId, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as UserPatientResult).list
                if (list.size > 0) {
                    for (patient in list) {
                        if (patient.NAME == mPatientName) {
                            mUserPatientBean = patient
                            getCaseRecord()
                            break
                        }
                    }
                } else {
                    (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    private fun getCaseRecord() {
        val params = HashMap<String, Any?>()
        params["service"] = "clinicService"
        params["method"] = "getCaseRecords"
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["pId"] = mUserPatientBean?.PATIENT_ID.toString()
        // The row window comes from the base class paging values: with mNormalCount 10, page 0
        // asks for rows 0 to 10 and page 2 for rows 20 to 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(params, CaseRecordResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as CaseRecordResult).list
                // A short page is treated as the end: with mNormalCount 10 and 4 rows returned,
                // the fourth gets IS_LAST; a full page of 10 flags nothing.
                if (list.isNotEmpty() && list.size < mNormalCount) {
                    list.last().IS_LAST = true
                }
                fillData(list)
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    override fun onRefresh() {
        super.onRefresh()
        // Load-more fetches nothing until the patient lookup has matched; refresh repeats the
        // lookup until then. The first fetch comes from the lookup callback.
        if (mUserPatientBean != null) {
            getCaseRecord()
        } else {
            getUserPatient()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mUserPatientBean != null) {
            getCaseRecord()
        }
    }

}
