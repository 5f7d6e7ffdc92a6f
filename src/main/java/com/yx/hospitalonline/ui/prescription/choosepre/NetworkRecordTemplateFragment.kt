/*
 * Shows a paged list of a patient's network medical records and opens a record's detail screen
 * when one is tapped. On start it looks up the patients returned for the user id and picks the one
 * whose ID card matches the argument. Only then does it request case records. Refresh and
 * load-more repeat that request once the patient is known. Each page is requested as a row range
 * built from mPage and mNormalCount, and a short page has its last item flagged before fillData
 * receives it.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.content.Intent
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.adapter.MedicalRecordsAdapter
import com.yx.hospitalonline.ui.prescription.MakePrescriptionActivity
import com.yx.hospitalonline.ui.prescription.MedicalRecordInfoForSecActivity
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

class NetworkRecordTemplateFragment :  BaseRecyclerFragment(){
    private val USERID_KEY = "USERID_KEY"
    private val USERID_ID_CARD = "USERID_ID_CARD_KEY"

    /**
     * This is an instance method, so it is called on an existing fragment. It returns a new
     * fragment whose arguments hold the user id and ID card that getPatientInfo and getCaseRecord
     * read later.
     */
    fun newInstance(userId:String,userIdCard:String) : NetworkRecordTemplateFragment{
        val networkRecordTemplateFragment =  NetworkRecordTemplateFragment()
        val bundle = Bundle()
        bundle.putString(USERID_KEY,userId)
        bundle.putString(USERID_ID_CARD,userIdCard)
        networkRecordTemplateFragment.arguments = bundle
        return networkRecordTemplateFragment
    }

    private val mMedicalRecordAdapter: MedicalRecordsAdapter by lazy {
        MedicalRecordsAdapter()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> = mMedicalRecordAdapter

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun isImmersionBarEnabled(): Boolean =false

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jzjl)
        mEmptyView.setEmptyContent("暂无网络病历")
        // The record list stays empty until the patient lookup succeeds and calls getCaseRecord.
        getPatientInfo()
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val caseRecordBean = adapter.getItem(position) as CaseRecordResult.CaseRecordBean
            // The detail screen gets the record id, an empty user id and source type "2". Request
            // code 200 lets the hosting activity recognise the result.
            val pairs = arrayOf(
                    "RECORD_ID_KEY" to caseRecordBean.RECORD_ID
                    , MedicalRecordInfoForSecActivity.USER_ID_KEY to ""
                    ,MedicalRecordInfoForSecActivity.SRC_TYPE to "2")
            activity?.run {
                val intent = Intent(this, MedicalRecordInfoForSecActivity::class.java)
                intent.putExtras(pairs.toBundle())
                this.startActivityForResult(intent,200)
            }

        }
    }

    private fun getPreDetail(mPresId: String) {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "getPresInfoListByHlwyy"
        map["docUserId"] = getUser()?.USER_ID.toString()
        map["presId"] = mPresId
        getData(map, PresResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onError() {}
            override fun onError(e: Throwable) {}
            override fun onSuccess(successResult: BaseResult<*>) {
                successResult as PresResult
                if(successResult.presList.isEmpty()){
                    toast("该处方下无药品")
                }

            }
        })
    }

    /**
     * Set by getPatientInfo to the first patient whose ID_CARD equals the argument. While it is
     * null, refresh and load-more send no request.
     */
    var mUserPatientBean: UserPatientResult.UserPatientBean? = null

    fun getPatientInfo(){
        arguments?.let {bundle->
            val userId = bundle.getString(USERID_KEY)
            val userIdCard = bundle.getString(USERID_ID_CARD)
            // The lookup needs the fragment to be attached to a BaseActivity, because activity is
            // cast to one here.
            PatientUtil.getUserPatient(activity as BaseActivity,userId, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    successResult as UserPatientResult
                    val patientList = successResult.list
                    if (patientList.size > 0) {
                        // Only the first match triggers getCaseRecord. If the list is non-empty
                        // but nothing matches, no records load and no message appears.
                        for (patientBean in patientList) {
                            if(patientBean.ID_CARD.equals(userIdCard)){
                                mUserPatientBean = patientBean
                                getCaseRecord()
                                break
                            }
                        }
                    } else {//未查询到就诊人信息
                        activity?.apply {
                            (this as BaseActivity).showNetMessageDialog("未查询到就诊人")
                        }
                    }
                }

                override fun onError() {}
                override fun onError(e: Throwable) {}
            })

        }
    }


    internal fun getCaseRecord(){
        arguments?.let {bundle->
            val userId = bundle.getString(USERID_KEY)
            val map = HashMap<String, String>()
            map["service"] = "clinicService"
            map["method"] = "getCaseRecords"
            map["staffUserId"] = getUser()?.USER_ID.toString()
            map["userId"] = userId
            map["bizType"] = MakePrescriptionActivity.BLJL
            map["pId"] = mUserPatientBean?.PATIENT_ID.toString()
            // The range is zero-based by page. With mPage 0 and mNormalCount 10, MIN_ROWS is 0 and
            // MAX_ROWS is 10; page 1 asks for 10 to 20.
            map["MIN_ROWS"] = (mPage * mNormalCount).toString()
            map["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

            getData(map, CaseRecordResult::class.java, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    successResult as CaseRecordResult
                    val list = successResult.list
                    // A page shorter than mNormalCount is treated as the final one, so its last
                    // bean is flagged IS_LAST. A full page or an empty list leaves every flag
                    // unchanged.
                    if (list.isNotEmpty() && list.size < mNormalCount) {
                        list.last().IS_LAST = true
                    }
                    fillData(list)
                }
                override fun onError() {}
                override fun onError(e: Throwable) {}
            })
        }
    }

    /**
     * The base call runs before the request, so any paging state it changes is what getCaseRecord
     * reads for the row range.
     */
    override fun onRefresh() {
        super.onRefresh()
        if(null!=mUserPatientBean){
            getCaseRecord()
        }
    }

    /**
     * As with refresh, the base call runs first so the next row range reflects the paging state it
     * has updated.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        if(null!=mUserPatientBean){
            getCaseRecord()
        }

    }
}
