/*
 * Shows a paged list of case-record entries for one patient and one staff member, fetched from the
 * clinic service. initEvent reads the patient and staff ids from the launching Intent and only
 * then calls onRefresh, because every request reads those fields. Refresh and load-more send the
 * same request, and its row window comes from the inherited page counter and page size.
 */
package com.yx.hospitalonline.ui.im

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CaseRecordsResult
import com.yx.hospitalonline.ui.im.adapter.CaseRecordAdapter
import com.yx.hospitalonline.utils.http.HttpUtils

class CaseRecordsActivity : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return CaseRecordAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_case_records_layout
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun initEvent() {
        initData()
        initClick()
        onRefresh()
    }

    var mUserId: String = ""
    var mStaffId: String = ""
    var mPatientName: String = ""
    /**
     * Copies the Intent extras into the fields that requestParam sends, so it must run before the
     * first getData.
     */
    private fun initData() {

        mUserId = intent.getStringExtra("userId")
        mPatientName = intent.getStringExtra("patientName")
        mStaffId = intent.getStringExtra("staffId")
    }

    private fun getData() {
        getData(requestParam(), CaseRecordsResult::class.java, object : HttpUtils.onNetworkListener {
            // The response is cast to CaseRecordsResult, matching the class passed to getData, and
            // its list goes to fillData.
            override fun onSuccess(successResult: BaseResult<*>?) {
                fillData((successResult as CaseRecordsResult).list)
            }

            // Both error callbacks only end the loading state and pass no rows to fillData.
            override fun onError(e: Throwable?) {
                onLoadComplete()
            }

            override fun onError() {
                onLoadComplete()
            }
        })
    }

    private fun requestParam(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "clinicService"
        map["method"] = "getPicFromCaseRecordsAndChat"
        map["staffId"] = mStaffId
        map["userId"] = mUserId
        map["userName"] = mPatientName
        // The window always spans mNormalCount rows starting at mPage times that size; for
        // example, mPage 2 with mNormalCount 10 sends "20" and "30".
        map["MIN_ROWS"] = "${mPage * mNormalCount}"
        map["MAX_ROWS"] = "${mPage * mNormalCount + mNormalCount}"
        return map
    }

    override fun onRefresh() {
        super.onRefresh()
        getData()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getData()
    }

    private fun initClick() {

    }

}
