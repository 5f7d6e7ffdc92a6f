/*
 * Shows one prescription or prescription template passed in by Intent, lets the user tick drugs
 * from it, and returns the ticked drugs to the caller as an activity result. initEvent reads the
 * extras and fills the header for type "1" or "2", then initStatus runs initRv, initData and
 * initClick in that order. The adapter's list and presData.drugList hold the same drug objects, so
 * a tick made through a row icon or the select-all box is seen by both. checkStatus recounts the
 * ticks into mCount and syncs the select-all box after every change, and the commit button checks
 * a five-drug limit before returning the ticked drugs.
 */
package com.yx.hospitalonline.ui.prescription.choosepre

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.RecordDemoBean
import com.yx.hospitalonline.bean.info.SevenDesBean
import com.yx.hospitalonline.bean.result.DrugListResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.ui.prescription.adapter.PrescriptionOrderDetailForSecAdapter
import com.yx.hospitalonline.ui.prescription.entity.PreTemplateFooterEntity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.DrugUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.view.basepop.OffLineDrugPopView

class PrescriptionOrderDetailForSecActivity : BaseActivity() {
    /**
     * Value of the TYPE extra: "1" selects the prescription header, "2" the template header, and
     * any other value changes neither header.
     */
    private var mType: String? = ""
    /**
     * Number of ticked drugs, recomputed by checkStatus and read by the commit button; it holds a
     * real count only after initRv has called checkStatus.
     */
    private var mCount: Int? = 0
    /**
     * Drug count the caller passes through DRUG_COUNT, 0 when absent; it is added to mCount for
     * the five-drug limit.
     */
    private var mHasCount: Int? = 0
    private val mAdapter: PrescriptionOrderDetailForSecAdapter by lazy { PrescriptionOrderDetailForSecAdapter() }
    /**
     * Prescription or template from the DATA extra; checkStatus and initClick dereference it with
     * !!, so it must be set before initStatus runs.
     */
    var presData: PresResult.PresBean? = null
    private val mLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }

    /**
     * Intent extra keys a caller uses to start this screen.
     */
    companion object {
        const val TYPE = "type"
        const val DATA = "data"
        const val DRUG_COUNT = "DRUG_COUNT"
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prescription_order_detail_for_sec_layout
    }

    /**
     * Reads all three extras before initStatus, because initRv, initData and initClick all read
     * presData and mHasCount.
     */
    override fun initEvent() {
        mType = intent.getStringExtra(TYPE)
        presData = intent.getSerializableExtra(DATA) as PresResult.PresBean
        mHasCount = intent.getIntExtra(DRUG_COUNT, 0)
        when (mType) {
            "1" -> {
                initTitleBar("处方详情")
                findViewById<LinearLayout>(R.id.ll_top_pres_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.GONE
            }
            "2" -> {
                initTitleBar("模板详情")
                findViewById<LinearLayout>(R.id.ll_top_pres_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.VISIBLE
                // For templates, KZ_COL holds JSON read as a RecordDemoBean; its title and des
                // fill the template header.
                val demoInfo = Gson().fromJson<RecordDemoBean>(presData?.KZ_COL,
                    object : TypeToken<RecordDemoBean>() {}.type)
                // When the template has no title, the header falls back to the diagnosis text
                // built from ICD_VAL, the same text initData puts in tv_doc_diagnose.
                if (demoInfo?.title.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_top_title).text =
                        DrugUtils.icdJsonConverToString(presData?.ICD_VAL)
                } else {
                    findViewById<TextView>(R.id.tv_top_title).text =
                        demoInfo?.title
                }
                // The description row is hidden when des is null or empty and shown otherwise.
                if (demoInfo?.des.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_desc).visibility = View.GONE

                } else {
                    findViewById<LinearLayout>(R.id.ll_desc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_des).text = demoInfo?.des
                }
                findViewById<TextView>(R.id.tv_des).text = demoInfo?.des
                findViewById<TextView>(R.id.tv_pres_create_time).text = presData?.CREATE_TIME
            }
        }
        initStatus()
    }

    /**
     * Counts ticked drugs and sets the select-all box. Example: three drugs with two ticked gives
     * mCount 2 and an unticked box; ticking the third gives 3 == 3 and ticks the box.
     */
    private fun checkStatus() {
        var count = 0
        presData!!.drugList.forEach {
            if (it.isSelected) {
                count++
            }
        }
        mCount = count
        // An empty drug list gives 0 == 0, so the select-all box ends up ticked.
        if (count == presData!!.drugList.size) {
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = false
        }
    }

    private fun initClick() {
        // Commit needs at least one ticked drug, then checks the limit, then returns the ticked
        // drugs through setResult and closes.
        findViewById<TextView>(R.id.btn_commit).click {
            if (mCount != 0) {
                // Example: the caller already has 3 drugs; ticking 3 more gives 6 > 5 and is
                // refused with a toast, while ticking 2 gives 5 and passes.
                if (mHasCount!! + mCount!! > 5) {
                    toast("每个处方最多有5种药品")
                    return@click
                }
                if (mCount != 0) {
                    // SEVEN_DESC is copied from the source prescription so the caller gets it
                    // together with the drug list.
                    val resultData = PreTemplateFooterEntity(null)
                    val drugList = ArrayList<DrugListResult.DrugListBean>()
                    val noKCDrug = ArrayList<DrugListResult.DrugListBean>()
                    resultData.SEVEN_DESC = presData?.SEVEN_DESC
                    presData?.drugList!!.forEach {
                        if (it.isSelected) {
                            drugList.add(it)
                        }
                    }
                    // selected drugs with ORG_DRUG_STATUS "0" are listed in a popup and dropped on confirm
                    drugList.forEach {
                        if (it.ORG_DRUG_STATUS == "0") {
                            noKCDrug.add(it)
                        }
                    }
                    if (noKCDrug.size != 0) {
                        // With drugs of status "0" among the ticked ones, the result is only set
                        // when the popup's btn_affirm is tapped; leaving the popup another way
                        // keeps this screen open.
                        val offLineDialog = OffLineDrugPopView(this)
                        offLineDialog.setData(noKCDrug)
                        offLineDialog.showPopupWindow()
                        val commit = offLineDialog.findViewById<TextView>(R.id.btn_affirm)
                        commit.click {
                            resultData.drugList.clear()
                            // The returned list comes from CommonUtils.listRem applied to the
                            // ticked drugs and the status "0" drugs.
                            resultData.drugList.addAll(CommonUtils.listRem(drugList, noKCDrug))
                            resultData.kcVal = presData?.isKcVal
                            val intent = Intent()
                            intent.putExtra(TemplateFragment.RESULT_PRE_DATA, resultData)
                            // Both branches return the same two extras, with RESULT_PRE_TYPE_KEY
                            // set to "1".
                            intent.putExtra(TemplateFragment.RESULT_PRE_TYPE_KEY, "1")
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        // No ticked drug has status "0", so every ticked drug is returned at once.
                        resultData.drugList.clear()
                        resultData.drugList.addAll(drugList)
                        resultData.kcVal = presData?.isKcVal
                        val intent = Intent()
                        intent.putExtra(TemplateFragment.RESULT_PRE_DATA, resultData)
                        intent.putExtra(TemplateFragment.RESULT_PRE_TYPE_KEY, "1")
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            } else {
                toast("请勾选药品")
            }
        }
        // Applies the box's checked state to every drug, redraws the rows, then recounts so mCount
        // matches the new ticks.
        findViewById<CheckBox>(R.id.cb_sec_all).click {
            val state = findViewById<CheckBox>(R.id.cb_sec_all).isChecked
            presData?.drugList!!.forEach {
                it.isSelected = state
            }
            mAdapter.notifyDataSetChanged()
            checkStatus()
        }
    }

    /**
     * initRv must come first: it marks every drug ticked and sets mCount, which initClick's
     * handlers depend on.
     */
    private fun initStatus() {
        initRv()
        initData()
        initClick()
    }

    private fun initData() {
        // Fills the patient and prescription fields; null fields show as the text "null" inside
        // the templates here.
        findViewById<TextView>(R.id.tv_presId).text = "NO.${presData?.PRES_ID}"
        findViewById<TextView>(R.id.tv_hospital_name).text = "${presData?.ORG_NAME}处方笺"
        findViewById<TextView>(R.id.tv_name).text = presData?.CUST_NAME
        findViewById<TextView>(R.id.tv_sex).text = CommonUtils.sex2Str(presData?.CUST_SEX)
        findViewById<TextView>(R.id.tv_age).text =
            String.format(getString(R.string.string_age), presData?.CUST_AGE)
        findViewById<TextView>(R.id.tv_dep).text = presData?.DEP_NAME
        findViewById<TextView>(R.id.tv_phone_num).text = presData?.CUST_TEL
        findViewById<TextView>(R.id.tv_create_time).text = presData?.CREATE_TIME
        findViewById<TextView>(R.id.tv_doc_diagnose).text =
            DrugUtils.icdJsonConverToString(presData?.ICD_VAL)
        // Maps PRES_STATUS to a label and background; a value not listed here leaves tv_status as
        // the layout defines it.
        when (presData?.PRES_STATUS) {
            "6" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已取消"
            }
            "4", "5", "3", "10" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_white_3_stroke_cor)
                findViewById<TextView>(R.id.tv_status).text = "已购买"
            }
            "0" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "待签章"
            }
            "7" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已关闭"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已审方"
            }
            "11" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已作废"
            }
            "12" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_ff6775_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已作废"
            }
            "8" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_cdcdcd_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "已过期"
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
                findViewById<TextView>(R.id.tv_status).text = "待审方"
            }
        }
    }

    /**
     * Attaches the adapter, shows the SEVEN_DESC note, then loads the drugs ticked by default and
     * syncs mCount and the select-all box.
     */
    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        // sEVEN_DESC may be null here. Text containing "value" is parsed as a JSON list of
        // SevenDesBean; any other non-empty text is shown as it is.
        if (presData?.SEVEN_DESC?.contains("value") == true) {
            Gson().fromJson<List<SevenDesBean>>(presData?.SEVEN_DESC,
                object : TypeToken<List<SevenDesBean>>() {}.type).let {
                set7toView(it)
            }
        } else {
            if (!presData?.SEVEN_DESC.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_seven_desc).text = presData?.SEVEN_DESC
                findViewById<LinearLayout>(R.id.ll_clsm).visibility = View.VISIBLE
            }
        }
        // formatDrugs copies the references, not the drugs, so ticking a row also changes the
        // matching item in presData.drugList.
        val drugList = formatDrugs(presData?.drugList)
        mAdapter.addChildClickViewIds(R.id.iv_status)
        // Tapping a row's iv_status flips that drug's tick, recounts, and redraws every row.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            drugList[position].isSelected = !drugList[position].isSelected
            checkStatus()
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.setList(drugList)
        checkStatus()
    }

    /**
     * The note row is shown only when the first entry has both a non-empty value and a non-empty
     * key; later entries are ignored.
     */
    private fun set7toView(sd: List<SevenDesBean>?) {
        if (sd.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_clsm).visibility = View.GONE
        } else {
            if (!sd[0].value.isNullOrEmpty()) {
                if (!sd[0].key.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_seven_desc).text = sd[0].value
                    findViewById<LinearLayout>(R.id.ll_clsm).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_clsm).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_clsm).visibility = View.GONE
            }
        }
    }

    /**
     * Ticks every drug and returns them in a new list; a null input gives an empty list, so the
     * screen opens with everything ticked.
     */
    private fun formatDrugs(drugList: List<DrugListResult.DrugListBean>?): List<DrugListResult.DrugListBean> {
        val list = ArrayList<DrugListResult.DrugListBean>()
        drugList?.forEach {
            it.isSelected = true
            list.add(it)
        }
        return list
    }
}
