/*
 * Holds a list of PatientRelBean rows that the host fills, extends, clears and reads back through
 * the public methods; the fragment loads nothing itself. Pull-to-refresh and load-more are turned
 * off. Tapping a row toggles its isSelect flag in place, so getData hands back the same beans with
 * their current selection.
 */
package com.yx.hospitalonline.ui.patient

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.PatientRelResult.PatientRelBean
import com.yx.hospitalonline.ui.patient.adapter.ChoosePatientSearchAdapter

class ChoosePatientSearchFragment : BaseRecyclerFragment() {
    companion object {
        /**
         * 患者列表
         */
        val PATIENT_LIST_KEY = "PATIENT_LIST_KEY"


    }

    override fun recyclerViewLoadMoreListener(): Boolean {
        return false
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_recycler_margin_layout
    }

    override fun getAdapter(): BaseQuickAdapter<*, *> {
        return ChoosePatientSearchAdapter()
    }

    override fun initEvent() {
        // With no network loading here, refresh is disabled and loading is marked complete
        // straight away.
        mSwipeRefreshLayout.isEnabled = false
        onLoadComplete()
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val patient = adapter.getItem(position) as PatientRelBean
            patient.isSelect = !patient.isSelect
            // Redraws the whole list after flipping one bean's flag.
            adapter.notifyDataSetChanged()
        }
    }

    fun setData(patienList: List<PatientRelBean>) {
        mBaseQuickAdapter.setList(patienList)
    }

    fun addData(patient: PatientRelBean) {
        mBaseQuickAdapter.addData(patient)
    }

    fun clearData() {
        // Passing null empties the adapter.
        mBaseQuickAdapter.setList(null)
    }

    fun getData(): List<PatientRelBean> {
        // Returns the adapter's own list, so the selection flags toggled by taps are visible to
        // the caller.
        return (mBaseQuickAdapter as ChoosePatientSearchAdapter).data
    }
}
