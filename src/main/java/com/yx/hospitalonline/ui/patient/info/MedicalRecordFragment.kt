/*
 * Lists case records and, on an item click, opens MedicalRecordPreviewActivity with the whole
 * clicked bean as an extra under getDetailKEY(). The patient reaches the fragment as a Parcelable
 * argument under ARG_PARAM, which newInstance writes and lazyLoad reads back into mPatientInfo.
 */
package com.yx.hospitalonline.ui.patient.info

import android.os.Bundle

import com.yx.hospitalonline.base.BaseRecyclerFragment
import com.yx.hospitalonline.bean.result.CaseRecordResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.UserPatientResult
import com.yx.hospitalonline.ui.patient.adapter.MedicalRecordAdapter
import com.yx.hospitalonline.ui.prescription.MedicalRecordPreviewActivity
import com.yx.hospitalonline.utils.startAnkoActivity

/**
 * 网络病历
 */
class MedicalRecordFragment: BaseRecyclerFragment() {

    var mPatientInfo:PatientRelResult.PatientRelBean ?=null
    val ARG_PARAM = "PARAM_KEY"
    /**
     * Creates a separate fragment and puts the patient into its arguments bundle, which Android
     * keeps when the fragment is recreated.
     */
    fun newInstance(patientInfo:PatientRelResult.PatientRelBean) = MedicalRecordFragment().apply {
         val bundle = Bundle()
         bundle.putParcelable(ARG_PARAM,patientInfo)
         arguments = bundle
     }

    override fun getAdapter()= MedicalRecordAdapter()

    override fun initEvent() {
        mBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CaseRecordResult.CaseRecordBean
            activity?.startAnkoActivity(MedicalRecordPreviewActivity::class.java,
                Pair(MedicalRecordPreviewActivity.getDetailKEY(),item))
        }

    }

    override fun lazyLoad(startLoad: Boolean) {
        // The arguments are read only once the base class signals that loading should start.
        if (!startLoad) return
        mPatientInfo = arguments?.getParcelable(ARG_PARAM)
    }

    private fun getCaseRecord(item: UserPatientResult.UserPatientBean){

    }

    override fun isImmersionBarEnabled() =false
    override fun recyclerViewItemDecorationVisibility() = false

}
