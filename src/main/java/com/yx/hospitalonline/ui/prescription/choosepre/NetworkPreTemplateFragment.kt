/*
 * Shows a doctor's network prescriptions for one patient as a paged list and opens a detail screen
 * when an item is tapped. initEvent reads the prescription type from the arguments and starts
 * getPatientInfo. That lookup fetches the patients for the given user id and keeps the one whose
 * ID_CARD equals the passed card number; only then does getPresInfo request a page. Refresh and
 * load-more request again only once mUserPatientBean is set. Tapped items start one of two
 * activities for a result, with the item and a drug count in a bundle.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.content.Intent
import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.prescription.PrescriptionDrugActivity
import com.yx.hospitalonline.ui.prescription.adapter.NetTemplateAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

class NetworkPreTemplateFragment : BaseRecyclerFragment(){

    private val USERID_KEY = "USERID_KEY"
    private val USERID_ID_CARD = "USERID_ID_CARD_KEY"
    private val DRUG_COUNT = "DRUG_COUNT"
    private var presType = "1"

    var mUserPatientBean : UserPatientResult.UserPatientBean?= null

    /**
     * Called on an existing instance; it packs the four values under the keys that initEvent and
     * getPatientInfo read back.
     */
    fun newInstance(userId: String, drugCount : Int, userIdCard: String, type : String) : NetworkPreTemplateFragment{
        val fragment = NetworkPreTemplateFragment()
        val data = Bundle()
        data.putString(USERID_KEY, userId)
        data.putInt(DRUG_COUNT, drugCount)
        data.putString(USERID_ID_CARD, userIdCard)
        data.putString("presType", type)
        fragment.arguments = data
        return fragment
    }

    private val mMedicalRecordAdapter : NetTemplateAdapter by lazy {
        NetTemplateAdapter()
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return mMedicalRecordAdapter
    }

    override fun initEvent() {
        // Throws if the arguments are missing or lack "presType".
        presType = arguments!!.getString("presType")!!
        mEmptyView.setEmptyImage(R.drawable.ic_medical_record_empty)
        mEmptyView.setEmptyContent("暂无网络处方记录")
        getPatientInfo()
        mMedicalRecordAdapter.setOnItemClickListener { adapter, view, i ->
            var pres = adapter.getItem(i) as PresResult.PresBean
            // PRES_TYPE "2" opens the ZY prescription screen, anything else the order detail
            if (pres.PRES_TYPE=="2"){
                arguments?.apply {
                    // Reads the count under TemplateFragment.DRUG_COUNT and falls back to 0 when
                    // that key is absent.
                    val drugCount = getInt(TemplateFragment.DRUG_COUNT,0)
                    val pairs = arrayOf(
                            "type" to "1",
                            "DRUG_COUNT" to drugCount,
                            "data" to adapter.getItem(i) as PresResult.PresBean
                    )
                    activity?.apply {
                        val intent = Intent(this, PrescriptionZYForSecActivity::class.java)
                        intent.putExtras(pairs.toBundle())
                        // Started from the host activity, so the result goes to the activity's
                        // onActivityResult under PRE_DRUG_REQUEST_CODE, not to this fragment.
                        this.startActivityForResult(intent,PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE)
                    }
                }
            }else{
                arguments?.apply {
                    val drugCount = getInt(TemplateFragment.DRUG_COUNT,0)
                    val pairs = arrayOf(
                            "type" to "1",
                            "DRUG_COUNT" to drugCount,
                            "data" to adapter.getItem(i) as PresResult.PresBean
                    )
                    activity?.apply {
                        val intent = Intent(this, PrescriptionOrderDetailForSecActivity::class.java)
                        intent.putExtras(pairs.toBundle())
                        this.startActivityForResult(intent,PrescriptionDrugActivity.PRE_DRUG_REQUEST_CODE)
                    }
                }
            }
        }
    }

    fun getPresInfo(){
        showLoading()
        val params = HashMap<String,String>()
        params["service"] = "presService"
        params["method"] = "getPresInfoListByHlwyy"
        params["multipleStatus"] = "3,4,5,10"
        params["docUserId"] = getUser()?.USER_ID.toString()
        // Throws if no patient was matched; the callers only reach this after a match or a
        // non-null check.
        params["custIdCard"] = mUserPatientBean!!.ID_CARD
        params["orgId"] = getUser()?.ORG_ID.toString()
        params["presType"] = presType
        // Row window for the current page; with mPage 2 and mNormalCount 10 this sends MIN_ROWS 20
        // and MAX_ROWS 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(params,PresResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onError(e: Throwable?) {
                // Both error callbacks only end the loading state, so the list keeps what it
                // already showed.
                onLoadComplete()
            }

            override fun onSuccess(successResult: BaseResult<*>?) {
                var presList = (successResult as PresResult).presList
                // fillData receives the page so the base class can add rows or show the empty
                // view.
                fillData(presList)
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }


    private fun getPatientInfo() {
        arguments?.apply {
            val userId = getString(USERID_KEY)
            val userIdCard = getString(USERID_ID_CARD)
            PatientUtil.getUserPatient(activity as BaseActivity,userId,object : HttpUtils.onNetworkListener{
                override fun onError(e: Throwable?) {

                }

                // Until this succeeds with a matching card, no prescription request is made.
                override fun onSuccess(successResult: BaseResult<*>) {
                    val userPatientResult = successResult as UserPatientResult
                    val list = userPatientResult.list
                    if (list.size>0){
                        list.forEach {
                            if (it.ID_CARD==userIdCard){
                                mUserPatientBean = it
                                getPresInfo()
                                // Non-local return out of onSuccess: stops at the first matching
                                // patient, so getPresInfo runs once. If nothing matches, no
                                // request is made and no message is shown.
                                return
                            }
                        }
                    }else{
                        // The dialog appears only when the patient list is empty and the fragment
                        // is still attached to an activity.
                        activity?.apply {
                            (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")
                        }
                    }
                }

                // Errors in the patient lookup are ignored, and the list stays in its loading
                // state.
                override fun onError() {
                }
            })
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Skips the request while the patient lookup has not yet produced a match.
        if (mUserPatientBean!=null){
            getPresInfo()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mUserPatientBean!=null){
            getPresInfo()
        }
    }

    /**
     * Opts this fragment out of the base class's immersion bar setup.
     */
    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    /**
     * Turns off the base class's item decoration for this list.
     */
    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

}
