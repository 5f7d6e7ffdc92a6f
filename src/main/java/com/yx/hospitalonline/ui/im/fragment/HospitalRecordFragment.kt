/*
 * Shows one patient's visit records in a list by chaining three requests. initEvent reads the user
 * id and patient name from the arguments, fetches that user's patients through PatientUtil and
 * picks the entry whose name matches. getPatient then looks that patient up at the hospital by
 * that card, and getHospitalRecord loads the visit records into the list. The loading indicator
 * appears when getPatient starts and is dismissed at whichever step the chain ends. The stored
 * hospital patient also decides whether refresh and load-more send anything.
 */
package com.yx.hospitalonline.ui.im.fragment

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
import com.yx.hospitalonline.ui.im.MedicalRecordInfoForHospitalActivity
import com.yx.hospitalonline.ui.im.adapter.HospitalRecordsAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 就诊记录
 */
class HospitalRecordFragment : BaseRecyclerFragment() {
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
     * Null until getPatient succeeds with data. getHospitalRecord asserts it non-null, and
     * refreshes do nothing while it is null.
     */
    var mPatientBean: PatientInfoHospitalBean? = null
    /**
     * Card of the name-matched patient, written onto each clicked record before that record is
     * passed on.
     */
    private var mCardId = ""

    /**
     * Called on an existing instance, but it returns a new fragment whose arguments carry both
     * values.
     */
    fun newInstance(opuser_id: String, patient_name: String): HospitalRecordFragment {
        val fragment = HospitalRecordFragment()
        val mBundle = Bundle()
        mBundle.run {
            putString(OPUSER_ID, opuser_id)
            putString(PATIENT_NAME, patient_name)
        }
        fragment.arguments = mBundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return HospitalRecordsAdapter()
    }

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无就诊记录")

        mOpUserId = arguments!!.getString(OPUSER_ID)!!
        mPatientName = arguments!!.getString(PATIENT_NAME)!!

        // The tapped record itself, with cardId filled from mCardId, is passed as the patient info
        // extra together with its record id and the user id.
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as CaseRecordForHospitalBean
            bean.cardId = mCardId
            startActivity<MedicalRecordInfoForHospitalActivity>(
                "RECORD_ID_KEY" to bean.recordId,
                "USER_ID_KEY" to mOpUserId,
                "PATIENT_INFO_KEY" to bean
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

        // Swipe refresh is off and the load-more listener cleared, so records arrive only through
        // the chain started in initEvent.
        mSwipeRefreshLayout.isEnabled = false
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)
    }


    /**
     * 根据就诊卡查询患者信息
     */
    private fun getPatient(cardNo: String) {
        // If the chain ends at this request, its own callbacks dismiss the indicator. If it goes
        // on, getHospitalRecord's callbacks dismiss it.
        showLoading()
        val map: HashMap<String, Any> = hashMapOf("method" to "getPatient")
        map["orgCode"] = getUser()?.getORG_ID().toString()
        map["cardType"] = "4"
        map["cardNo"] = cardNo

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            PatientInfoForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

                override fun onSuccess(successResult: BaseResult<*>) {
                    mPatientBean = (successResult as PatientInfoForHospitalResult).data
                    // run returns the Unit from getHospitalRecord, which is non-null, so the elvis
                    // branch runs only when data is null. That dismisses the indicator because no
                    // further request follows.
                    mPatientBean?.run {
                        getHospitalRecord()
                    } ?: dismissLoading()
                }


            }

        )

    }


    private fun getHospitalRecord() {
        val map: HashMap<String, Any> = hashMapOf("method" to "getOutPatientRecordList")
        map["orgCode"] = getUser()?.getORG_ID().toString()
        map["cardType"] = "4"//卡类型，目前只传4（身份证）
        // patientId and cardNo both come from the hospital patient record here, not from mCardId.
        map["patientId"] = mPatientBean!!.patientId.toString()
        map["cardNo"] = mPatientBean!!.idCard.toString()

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            CaseRecordForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onError(e: Throwable) {
                    dismissLoading()
                }

                override fun onError() {
                    dismissLoading()
                }

                override fun onSuccess(successResult: BaseResult<*>) {
                    // The whole list is handed to fillData in one call, and no page value is
                    // requested.
                    val data =
                        (successResult as CaseRecordForHospitalResult).data as List<CaseRecordForHospitalBean>
                    fillData(data)
                    dismissLoading()
                }


            }

        )

    }

    /**
     * Refresh and load-more both re-request the full list, and only once a hospital patient is
     * stored.
     */
    override fun onRefresh() {
        super.onRefresh()
        mPatientBean?.run {
            getHospitalRecord()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        mPatientBean?.run {
            getHospitalRecord()
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

}
