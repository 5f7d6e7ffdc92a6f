/*
 * Shows a medical record detail screen that owns a prescription-order adapter and a vertical list
 * layout manager. DATA and TYPE are its intent key names, and its afterCreate and initEvent hooks
 * do nothing.
 */
package com.yx.hospitalonline.ui.order

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.ui.order.adapter.PrescriptionOrderDetailAdapter

class HLMedicalRecordDetailActivity : BaseActivity() {

    companion object {
        const val DATA = "data"
        const val TYPE = "type"
    }


    private val mAdapter by lazy { PrescriptionOrderDetailAdapter() }
    /**
     * Both are created lazily, on first access.
     */
    private val mLayoutManager by lazy { LinearLayoutManager(mActivity) }


    override fun getLayoutId(): Int = R.layout.activity_hl_medical_record_detail_layout

    override fun afterCreate(savedInstanceState: Bundle?) {


    }

    override fun initEvent() {

    }
}
