/*
 * Shows a patient's follow-up plans as a paged list, with the same lifecycle as
 * FollowUpHisLeftFragment. newInstance stores the patient, and initEvent reads it, registers with
 * RxBus and loads. onDestroy unregisters. Each refresh or load-more posts to
 * followUpPlanService.findPatientSfPlanList and passes the rows to fillData. A
 * FollowUpHisRefreshEvent also reloads the list.
 */
package com.yx.hospitalonline.ui.followup.fragment

import android.os.Bundle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.event.FollowUpHisRefreshEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.PatientSfPlanListResult
import com.yx.hospitalonline.ui.followup.adapter.FollowUpHisRightAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

class FollowUpHisRightFragment : BaseRecyclerFragment() {

    private val PATIENT: String = "patient"

    var mPatientBean: PatientRelResult.PatientRelBean? = null

    fun newInstance(patient: PatientRelResult.PatientRelBean): FollowUpHisRightFragment {

        val fragment = FollowUpHisRightFragment()

        val bundle = Bundle()

        bundle.putParcelable(PATIENT, patient)

        fragment.arguments = bundle

        return fragment
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return FollowUpHisRightAdapter()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        mEmptyView.setEmptyContent("暂无随访计划")

        // A bundle without the patient leaves mPatientBean null, and every later load is then
        // skipped. A fragment with no arguments at all throws here.
        mPatientBean = arguments!!.getParcelable(PATIENT)

        // Registers before the first load, so refresh events are already received.
        RxBus.getDefault().register(this)

        onRefresh()

    }

    override fun onRefresh() {
        super.onRefresh()
        if (mPatientBean != null) findPatientSfPlanList()
    }

    override fun onLoadMore() {
        super.onLoadMore()

        if (mPatientBean != null) findPatientSfPlanList()

    }

    private fun findPatientSfPlanList() {
        showLoading()

        val map = hashMapOf<String, String>()
        map.apply {
            put("service", "followUpPlanService")
            put("method", "findPatientSfPlanList")
            // This service takes camelCase staffId and patientId instead of the upper-case keys
            // used for the task list. A missing user is sent as the text "null".
            put("staffId", getUser()?.STAFF_ID.toString())
            put("patientId", mPatientBean?.PATIENT_ID.toString())
            // Sends mPage + 1, so mPage 0 requests page 1.
            put("page", (mPage + 1).toString())
        }

        getData(map, PatientSfPlanListResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>?) {
                // The cast holds because getData was given PatientSfPlanListResult as the result
                // class.
                val listBeans = (successResult as PatientSfPlanListResult).rows
                fillData(listBeans)
            }

            override fun onError() {}

            override fun onError(e: Throwable?) {}

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // The check lets destroy run even if initEvent never registered this fragment.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGroupTabBus(event: FollowUpHisRefreshEvent) {
        onRefresh()
    }

}
