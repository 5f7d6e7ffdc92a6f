/*
 * Shows a searchable, paged list of the logged-in staff user's patients flagged with focus "1",
 * fetched from clinicService's getStaffPatientRel method. initEvent sets the title, hint and empty
 * text, then wires the list and search box and starts the first load. onRefresh and onLoadMore
 * each run their base version and then send the same request. The result goes to fillData.
 * Returning from the detail screen triggers a refresh.
 */
package com.yx.hospitalonline.ui.patient

import android.content.Intent

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.FocusOnPatientAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_patient_list_layout.*

import java.util.HashMap

/**
 * 重點關注列表
 */
class FocusOnPatientsListActivity<T> : BaseRecyclerActivity() {
    override fun getAdapter(): BaseQuickAdapter<*, *> = FocusOnPatientAdapter<T>()

    override fun initEvent() {
        initTitleBar("重点关注")
        edit_search.hint = "请输入患者姓名"
        mEmptyView.setEmptyContent("暂无重点关注")
        mBaseQuickAdapter.setOnItemClickListener { adapter, _, position ->
            val patientRelResult = adapter.getItem(position) as PatientRelResult.PatientRelBean
            val intent = Intent(this, NewPatientSuccessfulActivity::class.java)
            intent.putExtras(arrayOf<Pair<String, Any?>>("CLINICS" to patientRelResult).toBundle())
            // Request code 200 is not checked on return, because onActivityResult refreshes for
            // any request and any result code.
            startActivityForResult(intent, 200)
        }
        // Pressing the keyboard's editor action reloads from the refresh path, so the current
        // search text becomes the name filter.
        edit_search.setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
        onRefresh()
    }

    private fun getStaffPatientRel() {
        val params = HashMap<String, String>()
        params["service"] = "clinicService"
        params["method"] = "getStaffPatientRel"
        // The name filter is sent only when the box has text, so an empty box asks for every
        // focused patient.
        if (edit_search.text.toString().isNotEmpty()) {
            params["patientName"] = edit_search.text.toString()
        }

        params["ORDER_BY_DESC"] = "DESC"//排序
        params["focus"] = "1" //重點關注用户
        // With no logged-in user, an empty staffUserId is sent instead of failing locally.
        params["staffUserId"] = getUser()?.USER_ID ?: ""
        // The row window comes from the base paging fields: with mPage 2 and mNormalCount 10,
        // MIN_ROWS is 20 and MAX_ROWS is 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()
        getData(
            params,
            PatientRelResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    //整理數據
                    val patientRelResult = successResult as PatientRelResult
                    fillData(patientRelResult.staffPatientRels)
                }

                override fun onError() {

                }

                override fun onError(e: Throwable?) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()
    }

    override fun recyclerViewItemDecorationVisibility() = false

    override fun getLayoutId() = R.layout.activity_patient_list_layout
}
