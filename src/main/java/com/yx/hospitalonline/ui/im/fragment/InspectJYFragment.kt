/*
 * Shows one patient's lab test reports in a recycler list and opens InspectJYDetailActivity when a
 * row is tapped. It uses the same lookup chain as the examination fragment: initEvent matches the
 * patient name against the operator's patients, and getPatient stores the patient details.
 * getPatient then calls onRefresh, which requests the inspection list only if mPatientBean is
 * non-null. Every list callback, on success or on failure, calls enableSrl, which turns off
 * pull-to-refresh and load-more after the first result.
 */
package com.yx.hospitalonline.ui.im.fragment

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientInfoForHospitalResult
import com.yx.hospitalonline.bean.result.PatientInspectionListResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.im.InspectJYDetailActivity
import com.yx.hospitalonline.ui.im.adapter.InspectJYAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

/**
 * @FileName com.yx.hospitalonline.ui.im.fragment InspectJYFragment
 * @description
 * 医生端-检查检验：检验 Fragment
 */

class InspectJYFragment : BaseRecyclerFragment() {
    /**
     * Bundle keys written by newInstance and read back in initEvent.
     */
    private val OPUSER_ID = "opuser_id"
    private val PATIENT_NAME = "patient_name"
    private var mOpUserId: String = ""
    var mPatientName: String = ""
    /**
     * Filled from the matched entry's ID_CARD. It is sent as cardNo in the list request and passed
     * to the detail screen as CARD_ID.
     */
    var mCardId: String = ""
    /**
     * Null until getPatient's response arrives; onRefresh and onLoadMore skip the list request
     * while it is null.
     */
    var mPatientBean: PatientInfoForHospitalResult.PatientInfoHospitalBean? = null

    /**
     * Returns a new fragment carrying both values in its arguments; the receiving instance is not
     * modified.
     */
    fun newInstance(opuser_id: String, patient_name: String): InspectJYFragment  {
        val fragment = InspectJYFragment()
        val bundle = Bundle()
        bundle.putString(OPUSER_ID, opuser_id)
        bundle.putString(PATIENT_NAME, patient_name)
        fragment.arguments = bundle
        return fragment
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> = InspectJYAdapter()

    override fun initEvent() {
        mEmptyView.setEmptyImage(R.drawable.ic_no_jyjc)
        mEmptyView.setEmptyContent("暂无检验报告")
        // Expects arguments set through newInstance; the !! throws if there are none.
        mOpUserId = arguments!!.getString(OPUSER_ID)
        mPatientName = arguments!!.getString(PATIENT_NAME)

        // Sends the tapped row's inspection id and the card id to the detail screen; no item name
        // is passed here.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            var bean: PatientInspectionListResult.PatientInspectionListBean = adapter.getItem(position) as PatientInspectionListResult.PatientInspectionListBean
            startActivity<InspectJYDetailActivity>(
                "INSPECTION_ID" to bean.inspectionId,
                "CARD_ID" to mCardId
           )
        }

        // Stops at the first entry whose NAME equals mPatientName exactly. If no entry matches,
        // nothing more loads. An empty list shows a dialog, and both error callbacks do nothing in
        // this class.
        PatientUtil.getUserPatient(activity as BaseActivity, mOpUserId, object : HttpUtils.onNetworkListener{
            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                val userPatientList = (successResult as UserPatientResult).list
                if (userPatientList.size > 0 ) {
                    for (bean in userPatientList) {
                        if (bean.NAME == mPatientName) {
                            mCardId = bean.ID_CARD
                            getPatient(bean.ID_CARD)
                            break
                        }
                    }
                }else{
                    (activity as BaseActivity).showNetMessageDialog("未查询到就诊人")

                }
            }

        })


    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false

    override fun isImmersionBarEnabled(): Boolean = false


    /**
     * 查询就诊人详情
     */
    private fun getPatient(cardNo: String){
        val map: MutableMap<String, Any> = HashMap()
        map["method"] = "getPatient"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        map["cardType"] = "4"                        //证件类型：1：身份证；2：门诊健康卡；3：就诊卡；4：患者ID
        map["cardNo"] = cardNo                            //就诊人身份证

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            PatientInfoForHospitalResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    mPatientBean = (successResult as PatientInfoForHospitalResult).data
                    // Goes through onRefresh rather than calling the list request directly. This
                    // way the base refresh step also runs, and a null data field is caught by
                    // onRefresh's check.
                    onRefresh()
                }

                override fun onError() {
                    (activity as? BaseActivity)?.showNetMessageDialog("查询就诊人详情失败")
                }

                override fun onError(e: Throwable) {
                    (activity as? BaseActivity)?.showNetMessageDialog("查询就诊人详情失败")
                }

            }
        )
    }

    /**
     * 查询病人检验报告列表
     */
    private fun getPatientInspectionList(){
        val map: MutableMap<String, Any> = HashMap()
        map["method"] = "getPatientInspectionList"
        map["orgCode"] = getUser()?.ORG_ID.toString()
        // The !! holds because the only callers, onRefresh and onLoadMore, check mPatientBean for
        // null first.
        map["patientId"] = mPatientBean!!.patientId.toString()
        map["cardNo"] = mCardId

        HttpUtils.getInstance().httpPostDataForHospital(
            map,
            PatientInspectionListResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    val data = (successResult as PatientInspectionListResult).data as List<PatientInspectionListResult.PatientInspectionListBean>
                    fillData(data)
                    // Disables further pulls and load-more once rows are shown, so the list is
                    // fetched once per screen.
                    enableSrl()

                }

                override fun onError() {
                    // Stops the refresh indicator before the dialog appears, so it does not keep
                    // spinning after a failed request.
                    mSwipeRefreshLayout.isRefreshing = false
                    enableSrl()
                    (activity as? BaseActivity)?.showNetMessageDialog("查询检验报告失败")
                }

                override fun onError(e: Throwable) {
                    mSwipeRefreshLayout.isRefreshing = false
                    enableSrl()
                    (activity as? BaseActivity)?.showNetMessageDialog("查询检验报告失败")
                }

            }
        )
    }

    /**
     * 禁用刷新
     */
    private fun enableSrl(){
        mSwipeRefreshLayout.isEnabled = false  //不允许刷新
        mBaseQuickAdapter.loadMoreModule.setOnLoadMoreListener(null)   //不允许加载
    }

    /**
     * Both hooks call super first and fetch the list only after getPatient has stored a patient.
     */
    override fun onRefresh() {
        super.onRefresh()
        if (mPatientBean != null) {
            getPatientInspectionList()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (mPatientBean != null) {
            getPatientInspectionList()
        }
    }
}
