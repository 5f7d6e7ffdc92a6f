/*
 * Shows one patient's in-hospital prescription records in a list by chaining three requests.
 * initEvent reads the user id and patient name from the arguments, fetches that user's patients
 * through PatientUtil and picks the entry whose name matches. getPatient then looks that patient
 * up at the hospital by the entry's card, and getPatientPrescription loads the records into the
 * list. The card and the hospital patient stored along this chain are reused by item clicks,
 * refreshes and later requests.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult.PatientInfoHospitalBean
import com.yx.hospitalonline.bean.result.PatientPrescriptionForHospitalResult
import com.yx.hospitalonline.bean.result.PatientPrescriptionForHospitalResult.PatientPrescriptionForHospitalBean
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.PatientPresDetailForHospitalActivity
import com.yx.hospitalonline.ui.im.adapter.HospitalPresRecordsAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils

class HospitalPresFragment : BaseRecyclerFragment() {
    /**argument keys*/
    private val OPUSER_ID = "opuser_id"
    /**
     * Both keys are read back in initEvent with non-null assertions, so the bundle built by
     * newInstance is required.
     */
    private val PATIENT_NAME = "patient_name"

    private var mOpUserId = ""
    var mPatientName = ""
    /**
     * Null until getPatient succeeds with data. While it is null, onRefresh and onLoadMore send
     * nothing.
     */
    var mPatientBean: PatientInfoHospitalBean? = null
    /**
     * Card of the name-matched patient, set before getPatient runs. It is sent as cardNo for
     * prescriptions and copied onto clicked items.
     */
    var mCardId = ""

    /**
     * Called on an existing instance, but it returns a new fragment whose arguments carry both
     * values.
     */
    fun newInstance(opuser_id: String, patient_name: String): HospitalPresFragment {
        val fragment = HospitalPresFragment()
        val mBundle = Bundle()
        mBundle.run {
            putString(OPUSER_ID, opuser_id)
            putString(PATIENT_NAME, patient_name)
        }
        fragment.arguments = mBundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HospitalPresRecordsAdapter()
    }

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_cfjl)
        mEmptyView.setEmptyContent("暂无院内处方记录")

        mOpUserId = arguments!!.getString(OPUSER_ID)!!
        mPatientName = arguments!!.getString(PATIENT_NAME)!!

        // mCardId is copied onto the tapped item, but the detail screen receives only the
        // prescription id, the user id and mPatientBean, not the item itself.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as PatientPrescriptionForHospitalBean
            bean.idCard = mCardId
            startActivity<PatientPresDetailForHospitalActivity>(
                "RECORD_ID_KEY" to bean.prescriptionId,
                "USER_ID_KEY" to mOpUserId,
                "PATIENT_INFO_KEY" to mPatientBean
            )
        }

        PatientUtil.getUserPatient(
            activity as BaseActivity,
            mOpUserId,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {}

                override fun onError() {}

                override fun onSuccess(successResult: BaseResult<*>) {
                    val list = (successResult as UserPatientResult).list
                    // An empty list shows a dialog. A non-empty list with no matching name stops
                    // the chain silently, with no request and no dialog.
                    if (list.size > 0) {

                        for (bean in list) {
                            // Only the first exact name match counts. For patients named A, B, B,
                            // the first B's card is taken and the loop ends.
                            if (bean.getNAME() == mPatientName) {
                                mCardId = bean.getID_CARD()
                                getPatient(bean.getID_CARD())
                                break
                            }
                        }
                    } else {
                        (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                    }
                }
            })
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        super.afterCreate(savedInstanceState)

        // Swipe refresh is switched off and the load-more listener cleared, so records arrive only
        // through the chain started in initEvent.
        mSwipeRefreshLayout.isEnabled = false
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }

    /**
     * 根据就诊卡查询患者信息
     */
    private fun getPatient(cardNo: String) {
        // orgCode comes from the current user's ORG_ID, and cardNo is the card chosen in
        // initEvent.
        val map: HashMap<String, Any> = hashMapOf("method" to "getPatient")
        map["orgCode"] = getUser()?.getORG_ID().toString()
        map["cardType"] = "4"
        map["cardNo"] = cardNo

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            PatientInfoForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {

                }

                override fun onError() {
                }

                override fun onSuccess(successResult: BaseResult<*>) {
                    mPatientBean = (successResult as PatientInfoForHospitalResult).data
                    // The prescription request is sent only when the lookup returned a patient.
                    mPatientBean?.run {
                        getPatientPrescription()
                    }
                }


            }

        )

    }


    private fun getPatientPrescription() {
        // The indicator is dismissed in both error callbacks and after filling the list.
        showLoading()
        val map: HashMap<String, Any> = hashMapOf("method" to "getPatientPrescription")
        map["orgCode"] = getUser()?.getORG_ID().toString()
        // patientId comes from the hospital lookup, while cardNo reuses mCardId rather than a
        // field of that patient.
        map["patientId"] = mPatientBean!!.patientId.toString()
        map["cardNo"] = mCardId

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            PatientPrescriptionForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

                override fun onSuccess(successResult: BaseResult<*>) {
                    // The whole returned list is handed to the base class's fillData in one call,
                    // and no page value is sent.
                    val data =
                        (successResult as PatientPrescriptionForHospitalResult).data as List<PatientPrescriptionForHospitalBean>
                    fillData(data)
                    dismissLoading()
                }


            }

        )

    }

    /**
     * Refresh and load-more both reload the full list, and only after getPatient has stored a
     * patient.
     */
    override fun onRefresh() {
        super.onRefresh()
        mPatientBean?.run {
            getPatientPrescription()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        mPatientBean?.run {
            getPatientPrescription()
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }
}
