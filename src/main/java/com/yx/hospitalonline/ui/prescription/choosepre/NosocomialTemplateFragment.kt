/*
 * Shows a patient's outpatient visit records from the hospital system by chaining three requests.
 * First it looks up the patients linked to the op-user id from the arguments, then takes the first
 * one whose name matches and stores its ID card in mCardId. Next it fetches the hospital patient
 * for that card into mPatientBean, and finally loads the record list into the adapter. Refresh and
 * load-more only re-run the last request, and only once mPatientBean is set. Tapping a record
 * opens MedicalRecordInfoForSecActivity through the host activity, with request code 200.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.content.Intent
import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult
import com.yx.hospitalonline.bean.result.CaseRecordForHospitalResult.CaseRecordForHospitalBean
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult.PatientInfoHospitalBean
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.adapter.HospitalRecordsAdapter
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoForSecActivity
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

class NosocomialTemplateFragment :
    BaseRecyclerFragment() {

    /**
     * These argument keys are shared by newInstance, which writes them, and initEvent, which reads
     * them back.
     */
    private val OPUSER_ID = "opuser_id"
    private val PATIENT_NAME = "patient_name"
    private var mOpUserId = ""
    var mPatientName = ""
    var mPatientBean: PatientInfoHospitalBean? = null
    /**
     * Stays empty until a patient name matches, so a record tapped before then carries an empty
     * card id.
     */
    var mCardId = ""

    /**
     * This is an instance method, so it is called on a throwaway instance, e.g.
     * NosocomialTemplateFragment().newInstance(id, name). It returns a new fragment whose
     * arguments hold both keys that initEvent requires.
     */
    fun newInstance(opuser_id: String, patient_name: String): NosocomialTemplateFragment {
        val fragment = NosocomialTemplateFragment()
        val bundle = Bundle()
        bundle.putString(OPUSER_ID, opuser_id)
        bundle.putString(PATIENT_NAME, patient_name)
        fragment.arguments = bundle

        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> = HospitalRecordsAdapter()


    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无就诊记录")

        // Both values are force-unwrapped, so creating the fragment without newInstance, or with a
        // missing key, throws here.
        mOpUserId = arguments!!.getString(OPUSER_ID)!!
        mPatientName = arguments!!.getString(PATIENT_NAME)!!

        mBaseQuickAdapter.setOnItemClickListener { adapter, _, pos ->
            val bean = adapter.getItem(pos) as CaseRecordForHospitalBean
            // Stamps the matched card id onto the tapped record, so the detail screen receives it
            // inside the PATIENT_INFO_KEY extra.
            bean.cardId = mCardId
            val recordId = bean.recordId
            val pairs = arrayOf(
                "RECORD_ID_KEY" to recordId,
                MedicalRecordInfoForSecActivity.USER_ID_KEY to mOpUserId,
                "PATIENT_INFO_KEY" to bean,
                MedicalRecordInfoForSecActivity.SRC_TYPE to "3"
            )
            // The request is started on the host activity, so its result arrives in the activity's
            // onActivityResult, not in this fragment's.
            activity?.let {
                val intent = Intent(it, MedicalRecordInfoForSecActivity::class.java)
                intent.putExtras(toBundle(*pairs))
                it.startActivityForResult(intent, 200)
            }
        }

        // The host activity must be a BaseActivity, or this cast throws.
        PatientUtil.getUserPatient(activity as BaseActivity, mOpUserId, object :
            HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as UserPatientResult).list
                if (list.isNotEmpty()) {
                    for (bean in list) {
                        // Matching is by exact name and the loop stops at the first hit. If no
                        // patient matches, nothing more is requested and the list stays on its
                        // empty view with no message.
                        if (bean.NAME == mPatientName) {
                            mCardId = bean.ID_CARD
                            getPatient(bean.ID_CARD)
                            break
                        }
                    }
                } else {
                    (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                }
            }

            // Lookup errors are ignored; no loading indicator has been shown yet at this stage, so
            // none needs dismissing.
            override fun onError() {}
            override fun onError(e: Throwable?) {}

        })
    }


    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)
        // Pull-to-refresh is turned off and the load-more listener cleared, because each request
        // returns the whole list at once.
        mSwipeRefreshLayout.isEnabled = false
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }

    private fun getPatient(cardNo: String) {
        // Every path through getPatient and getHospitalRecord ends in dismissLoading, which
        // balances this call.
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        map["method"] = "getPatient"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        // Uses the same cardType value as the record-list request in getHospitalRecord.
        map["cardType"] = "4"
        map["cardNo"] = cardNo
        HttpUtils.getInstance()
            .httpPostDataForHospital(map, PatientInfoForHospitalResult::class.java, object :
                HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    mPatientBean = (successResult as PatientInfoForHospitalResult).data
                    // Null patient data ends the chain here, leaving no records loaded.
                    if (mPatientBean != null) {
                        getHospitalRecord()
                    } else {
                        dismissLoading()
                    }

                }

                override fun onError() {
                    dismissLoading()
                }

                override fun onError(e: Throwable?) {
                    dismissLoading()
                }

            })
    }

    private fun getHospitalRecord() {
        val map: MutableMap<String, Any> = HashMap()
        map["method"] = "getOutPatientRecordList"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        map["cardType"] = "4"
        // Relies on mPatientBean being non-null; all three callers only run after it has been set.
        map["patientId"] = mPatientBean!!.patientId.toString()
        map["cardNo"] = mPatientBean!!.idCard.toString()
        HttpUtils.getInstance().httpPostDataForHospital(
            map, CaseRecordForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    // The returned list is handed to the base class's fillData, which fills the
                    // adapter.
                    val data = (successResult as CaseRecordForHospitalResult).data as MutableList<CaseRecordForHospitalBean>
                    fillData(data)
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

    /**
     * Reloads the full list rather than a next page; this does nothing before the patient lookup
     * has succeeded.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mPatientBean != null) {
            getHospitalRecord()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mPatientBean != null) {
            getHospitalRecord()
        }
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun isImmersionBarEnabled(): Boolean = false
}
