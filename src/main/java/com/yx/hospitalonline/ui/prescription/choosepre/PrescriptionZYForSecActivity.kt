/*
 * Shows a prescription or a prescription template as a read-only detail page and lets the user
 * send its herbal drug list back to the calling screen. initEvent reads the TYPE, DATA and
 * DRUG_COUNT extras and sets up the header for type "1" or "2". It then calls initStatus, which
 * runs initRv, initData and initClick in that order. Each of these steps reads presData, so
 * initEvent must set it before initStatus runs. The grid shows the same drug objects that
 * presData.drugList holds, so marking them selected also sets what the commit button returns.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionZYAdapter
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.click
import kotlinx.android.synthetic.main.activity_prescription_order_detail_for_sec_zy.*

/**
 * 问诊Activity中的 处方 或 模板, 查看详情
 *
 * @ClassName: PrescriptionZYForSecActivity.kt
 */
class PrescriptionZYForSecActivity : BaseActivity() {
    // "1" selects the prescription header and "2" the template header; any other value leaves the
    // title bar and both headers as the layout defines them.
    private var mType: String? = ""
    // Set once in initEvent; later methods dereference it with !!, so they rely on the DATA extra
    // having been present.
    private var presData: PresResult.PresBean? = null
    // Number of selected drugs, recomputed by checkStatus.
    private var mCount = 0
    // Replaced in initEvent by the DRUG_COUNT extra, which defaults to 0.
    private var mHasCount = mCount

    private val mAdapter by lazy {
        PrescriptionZYAdapter()
    }
    private val mLayoutManager: GridLayoutManager by lazy {
        // Two columns, so the drugs appear two per row.
        GridLayoutManager(mActivity, 2)
    }

    override fun getLayoutId() = R.layout.activity_prescription_order_detail_for_sec_zy


    override fun initEvent() {
        mType = intent.getStringExtra(TYPE)
        // The cast target is non-null, so starting this screen without a DATA extra throws here.
        presData = intent.getSerializableExtra(DATA) as PresResult.PresBean
        mHasCount = intent.getIntExtra(DRUG_COUNT, 0)
        if (mType == "1") {
            initTitleBar("处方详情")
            ll_top_pres_view.visibility = View.VISIBLE
            ll_top_template_view.visibility = View.GONE
        } else if (mType == "2") {
            initTitleBar("模板详情")
            ll_top_pres_view.visibility = View.GONE
            ll_top_template_view.visibility = View.VISIBLE
            // KZ_COL holds the template's JSON; without it recordDemoBean stays null and the title
            // and description fall back below.
            val recordDemoBean: RecordDemoBean? = if (presData != null && presData!!.KZ_COL != null) {
                Gson().fromJson(presData!!.KZ_COL, object : TypeToken<RecordDemoBean>() {}.type)
            } else {
                null
            }


            // A missing or empty template title falls back to the diagnosis text built from
            // ICD_VAL.
            if (recordDemoBean?.title.isNullOrEmpty()) {
                tv_top_title.text = DrugUtils.icdJsonConverToString(presData?.ICD_VAL)
            } else {
                tv_top_title.text = recordDemoBean?.title
            }

            // The description row is hidden when there is no description.
            if (recordDemoBean?.des.isNullOrEmpty()) {
                ll_desc.visibility = View.GONE
            } else {
                ll_desc.visibility = View.VISIBLE
                tv_des.text = recordDemoBean?.des
            }
            tv_des.text = recordDemoBean?.des
            tv_pres_create_time.text = presData?.CREATE_TIME

        }
        // Runs for every type, after the header views are set.
        initStatus()
    }

    private fun checkStatus() {
        // Counts drugs with isSelected set; formatDrugs selects them all, so count equals the list
        // size and the select-all box ends checked, even for an empty list (0 == 0).
        var count = 0
        presData!!.drugList.forEach {
            if (it.isSelected)
                count++
        }
        mCount = count
        cb_sec_all.isChecked = count == presData!!.drugList.size
    }

    private fun initClick() {
        btn_commit.click {
            // Copies the drug list and herbal usage fields into a new entity; addAll adds the same
            // drug objects, so their flags carry over.
            val bean = PreTemplateFooterEntity(null).apply {
                drugList.clear()
                drugList.addAll(presData!!.drugList)
                CHN_DOSAGE = presData!!.CHN_DOSAGE
                CHN_FREQ = presData!!.CHN_FREQ
                CHN_MEMO = presData!!.CHN_MEMO
                CHN_USAGE = presData!!.CHN_USAGE
                PRES_CNT = presData!!.PRES_CNT
            }

            // The result is put on the intent that started this screen, so its original extras go
            // back together with the new ones.
            intent.putExtra(TemplateFragment.RESULT_PRE_DATA, bean)
            intent.putExtra(TemplateFragment.RESULT_PRE_TYPE_KEY, "1")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun initStatus() {
        // initRv selects every drug and sets the select-all box before initClick wires the button
        // that returns them.
        initRv()
        initData()
        initClick()

    }

    private fun initData() {
        val data = presData
        tv_presId.text = "NO." + data?.PRES_ID
        tv_hospital_name.text = "${data?.ORG_NAME}处方笺"
        tv_name.text = data?.CUST_NAME
        tv_sex.text = CommonUtils.sex2Str(data?.CUST_SEX)
        tv_age.text = String.format(getString(R.string.string_age), data?.CUST_AGE)
        tv_dep.text = data?.DEP_NAME
        tv_phone_num.text = data?.CUST_TEL
        tv_create_time.text = data?.CREATE_TIME
        tv_doc_diagnose.text = DrugUtils.icdJsonConverToString(data?.ICD_VAL)
        tv_yf.text = presData!!.CHN_USAGE
        tv_jl.text = presData!!.CHN_DOSAGE
        tv_pc.text = presData!!.CHN_FREQ
        // PRES_CNT is shown with the unit appended, e.g. 3 shows as "3付".
        tv_sl.text = "${presData!!.PRES_CNT}付"
        tv_bz.text = presData!!.CHN_MEMO

        // For example, "4" gives "已购买" on the white stroked background; a code not listed here
        // leaves the status view's text and background unchanged.
        when (data?.PRES_STATUS) {
            "0" -> {
                tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                tv_status.text = "待签章"
            }
            "1" -> {
                tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                tv_status.text = "已审方"
            }
            "2" -> {
                tv_status.setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                tv_status.text = "待审方"
            }
            "6" -> {
                tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                tv_status.text = "已取消"
            }
            "7" -> {
                tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                tv_status.text = "已关闭"
            }
            "8" -> {
                tv_status.setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                tv_status.text = "已过期"
            }
            "3", "4", "5", "10" -> {
                tv_status.setBackgroundResource(R.drawable.shape_white_3_stroke_cor)
                tv_status.text = "已购买"
            }
            "11", "12" -> {
                tv_status.setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                tv_status.text = "已作废"
            }
        }
    }

    private fun initRv() {
        rv_list.layoutManager = mLayoutManager
        rv_list.adapter = mAdapter
        // formatDrugs marks every drug selected, then preStatus "1" is set on each.
        val list = formatDrugs(presData?.drugList)
        list.forEach {
            it.preStatus = "1"  //处方中的药物默认状态
        }

        mAdapter.setList(list)
        checkStatus()
    }

    // Returns a new list of the same drug objects, each with isSelected set to true; a null input
    // gives an empty list.
    private fun formatDrugs(drugList: List<DrugListResult.DrugListBean>?): MutableList<DrugListResult.DrugListBean> {
        val list = mutableListOf<DrugListResult.DrugListBean>()
        drugList?.forEach {
            it.isSelected = true
            list.add(it)
        }
        return list
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    companion object {
        /**
         * Intent extra keys read in initEvent.
         */
        const val TYPE = "type"
        const val DATA = "data"
        const val DRUG_COUNT = "DRUG_COUNT"
    }
}
