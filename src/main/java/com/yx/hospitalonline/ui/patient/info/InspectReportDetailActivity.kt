/*
 * Shows a vertical list of report detail rows in recycler_report_list using
 * ReportDetailListAdapter. initEvent creates the adapter, attaches it with a LinearLayoutManager
 * and adds the items, while afterCreate does nothing.
 */
package com.yx.hospitalonline.ui.patient.info

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.inspection.adapter.ReportDetailListAdapter

class InspectReportDetailActivity : BaseActivity() {

    /**
     * lateinit, so reading it before initEvent runs throws UninitializedPropertyAccessException.
     */
    lateinit var mReportDetailListAdapter: ReportDetailListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_inspect_report_detail
    }


    override fun initEvent() {
        mReportDetailListAdapter = ReportDetailListAdapter()
        findViewById<RecyclerView>(R.id.recycler_report_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_report_list).adapter = mReportDetailListAdapter
        // Four empty-string items are added one by one, so the list always shows four rows.
        mReportDetailListAdapter.addData("")
        mReportDetailListAdapter.addData("")
        mReportDetailListAdapter.addData("")
        mReportDetailListAdapter.addData("")
    }


    override fun afterCreate(savedInstanceState: Bundle?) {
    }
}
