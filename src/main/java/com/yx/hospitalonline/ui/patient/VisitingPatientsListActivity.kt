/*
 * Shows a paged list of patients linked to the logged-in staff user, fetched from
 * clinicService.getStaffPatientRel with an optional name filter applied on the server. The TYPE
 * extra picks the title and the empty-state text. Refresh, load more, the keyboard search action
 * and returning from a tapped patient's NewPatientSuccessfulActivity all rebuild the request from
 * the current search text and page.
 */
package com.yx.hospitalonline.ui.patient

import android.content.Intent
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.VisitingPatientAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils

/**
 * 问诊患者（康复患者）列表
 * TYPE = 1 康复患者  2 问诊患者
 */
class VisitingPatientsListActivity<T> : BaseRecyclerActivity() {
    companion object {
        const val TYPE = "TYPE"
    }

    var mType = ""
    override fun getLayoutId(): Int = R.layout.activity_patient_list_layout

    override fun getAdapter(): BaseQuickAdapter<*, *> = VisitingPatientAdapter<T>()

    override fun initEvent() {
        // TYPE is required. Values other than "1" and "2" leave the title bar and the empty text
        // unset.
        mType = intent.getStringExtra(TYPE)!!
        if (mType == "1") {
            initTitleBar("康复患者")
            mEmptyView.setEmptyContent("暂无康复患者")
        } else if (mType == "2") {
            initTitleBar("问诊患者")
            mEmptyView.setEmptyContent("暂无问诊患者")
        }
        findViewById<EditText>(R.id.edit_search).hint = "请输入患者姓名"
        // Tapping opens NewPatientSuccessfulActivity for the patient with request code 200, and
        // onActivityResult refreshes the list when it comes back.
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val result = adapter.getItem(position) as PatientRelResult.PatientRelBean
            startActivityForResult(
                Intent(
                    this,
                    NewPatientSuccessfulActivity::class.java
                ).putExtras(
                    arrayOf(
                        "CLINICS" to result
                    ).toBundle()
                ), 200
            )
        }
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(
            object : onEditorListener {
                // Searching reloads from the server with the typed name, so the results come from
                // a new request rather than from filtering the loaded list.
                override fun onEditor() {
                    onRefresh()
                    closeSoftInput()
                }
            })
        onRefresh()
    }

    private fun getStaffPatientRel() {
        val params = hashMapOf<String, String>()
        params["service"] = "clinicService"
        params["method"] = "getStaffPatientRel"
        params["ORDER_BY_DESC"] = "DESC"
        // The name filter is sent only when the box is non-empty, so an empty box requests all of
        // the staff user's patients.
        if (findViewById<EditText>(R.id.edit_search).text.toString().isNotEmpty()) {
            params["patientName"] = findViewById<EditText>(R.id.edit_search).text.toString()
        }
        // Without a logged-in user, an empty staffUserId is sent.
        params["staffUserId"] = getUser()?.USER_ID ?: ""
        // The row window comes from the base class paging fields: with mPage 2 and mNormalCount 10
        // it asks for rows 20 to 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(params, PatientRelResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                result as PatientRelResult
                // The page of results goes to the base class through fillData.
                fillData(result.staffPatientRels)
            }

            override fun onError(error: Throwable?) {

            }

            override fun onError() {
            }

        })
    }

    override fun onRefresh() {
        super.onRefresh()
        getStaffPatientRel()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        getStaffPatientRel()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false
    /**
     * Refreshes after any return, whatever the request code or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()
    }
}
