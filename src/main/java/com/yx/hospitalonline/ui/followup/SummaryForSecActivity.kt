/*
 * Shows one follow-up summary loaded by ID and lets the user pick which of its five sections to
 * send back to the calling screen. afterCreate reads the source-type extra and picks a mode: "1"
 * shows a template header and takes the ID from a passed bean, "2" shows patient details, and "3"
 * shows patient details but hides the checkboxes, tip and bottom bar. Each mode then calls
 * getSummaryById, whose success callback replaces the held bean and passes it to fillData. On
 * commit, initEvent blanks the unchecked sections of the held bean and returns it as the "data"
 * extra with RESULT_OK.
 */
package com.yx.hospitalonline.ui.followup

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SummaryByIdResult
import com.yx.hospitalonline.bean.result.SummaryByIdResult.SummaryByIdBean
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class SummaryForSecActivity:BaseActivity() {

    /**
     * Set to true during commit once any section box is found checked. Nothing in the shown code
     * sets it back to false.
     */
    var mHasChoose = false
    var mType = ""
    var mId = ""
    companion object {
        val TEMPLATE_DATA = "TEMPLATE_DATA"
        val SRC_TYPE = "SRC_TYPE"
        val ID = "ID"
    }

    /**
     * The bean returned on commit. In mode "1" it first holds the passed template, and a
     * successful load replaces it in every mode.
     */
    private var mSummaryListBean = SummaryByIdBean()

    override fun afterCreate(savedInstanceState: Bundle?) {
        // A type other than "1", "2" or "3" matches no branch, so no view is changed and nothing
        // is loaded.
        mType = intent.getStringExtra(SRC_TYPE)
        when(mType){
            "1"->{
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
                initTitleBar("模板详情")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.VISIBLE
                // Only the template's ID is used here. The fetched bean overwrites it on success.
                mSummaryListBean = intent.getSerializableExtra(TEMPLATE_DATA) as SummaryByIdBean
                mId = mSummaryListBean.ID.toString()
                getSummaryById()
            }
            "2"->{
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                initTitleBar("小结详情")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.GONE
                mId = intent.getStringExtra(ID)
                getSummaryById()
            }
            "3" -> {//只去查看不能编辑的意思
                findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                initTitleBar("小结详情")
                findViewById<LinearLayout>(R.id.ll_top_template_view).visibility = View.GONE
                // With the bottom bar and the boxes hidden, the commit handler has no visible
                // trigger, so this mode is view-only.
                findViewById<LinearLayout>(R.id.ll_bottom).gone()
                findViewById<CheckBox>(R.id.cb_ic_1).gone()
                findViewById<CheckBox>(R.id.cb_ic_2).gone()
                findViewById<CheckBox>(R.id.cb_ic_3).gone()
                findViewById<CheckBox>(R.id.cb_ic_4).gone()
                findViewById<CheckBox>(R.id.cb_ic_5).gone()
                findViewById<TextView>(R.id.tv_tips).gone()
                mId = intent.getStringExtra(ID)
                getSummaryById()

            }
        }
    }

    /**
     * Only the header differs by mode. The section fields below it are set the same way for every
     * mode.
     */
    private fun fillData(slb: SummaryByIdBean) {
        when(mType){
            "1"->{
                findViewById<TextView>(R.id.tv_top_title).text = slb.TITLE
                // A null or empty memo shows the placeholder text instead of a blank label.
                if (slb.MEMO.isNullOrEmpty()){
                    findViewById<TextView>(R.id.tv_memo).text = "说明：暂无"
                }else{
                    findViewById<TextView>(R.id.tv_memo).text = "说明：${slb.MEMO}"
                }
            }
            "2","3"->{
                findViewById<TextView>(R.id.tv_user_name).text = "姓名：${slb.NAME}"
                findViewById<TextView>(R.id.tv_user_sex).text = "性别：${slb.SEX}"
                findViewById<TextView>(R.id.tv_user_age).text = "年龄：${slb.AGE}岁"
                findViewById<TextView>(R.id.tv_ethnic).text = "医务：${slb.CREATE_USER}"
                findViewById<TextView>(R.id.tv_address).text = "团队：${slb.TEAM}"
                findViewById<TextView>(R.id.tv_dep_name).text = "科室：${slb.DEPNAME}"
                findViewById<TextView>(R.id.tv_vis_date).text = "填写时间：${slb.CREATE_TIME}"
            }
        }
        findViewById<TextView>(R.id.tv_create_time).text = "创建时间：${slb.CREATE_TIME}"
        findViewById<TextView>(R.id.tv_complaint).text = "出院/就诊日期：${slb.CYJZ_DATE}"
        findViewById<TextView>(R.id.tv_illness).text = "出院诊断：${slb.CYZD}"
        findViewById<TextView>(R.id.tv_previous_history).text = "随访期间：${slb.SFQJ}"
        findViewById<TextView>(R.id.tv_allergy).text = "康复情况：${slb.KFQK}"
        findViewById<TextView>(R.id.tv_menstrual_history).text = "康复建议：${slb.KFJY}"
    }

    override fun initEvent() {
        // Setting each item box fires its change listener, which calls checkStatus. After all five
        // match the select-all state, that call sets select-all back to the same value.
        findViewById<CheckBox>(R.id.cb_sec_all).click {
            val checkState = findViewById<CheckBox>(R.id.cb_sec_all).isChecked
            findViewById<CheckBox>(R.id.cb_ic_1).isChecked = checkState
            findViewById<CheckBox>(R.id.cb_ic_2).isChecked = checkState
            findViewById<CheckBox>(R.id.cb_ic_3).isChecked = checkState
            findViewById<CheckBox>(R.id.cb_ic_4).isChecked = checkState
            findViewById<CheckBox>(R.id.cb_ic_5).isChecked = checkState
        }
        // When no section is checked the toast is shown and the held bean is left as it is. The
        // returned bean keeps only the checked sections.
        findViewById<TextView>(R.id.btn_commit).click {
            if (!findViewById<CheckBox>(R.id.cb_ic_1).isChecked && !findViewById<CheckBox>(R.id.cb_ic_2).isChecked
                && !findViewById<CheckBox>(R.id.cb_ic_3).isChecked && !findViewById<CheckBox>(R.id.cb_ic_4).isChecked
                && !findViewById<CheckBox>(R.id.cb_ic_5).isChecked){
                toast("请最少选择一项")
                return@click
            }
            // Each unchecked box blanks its field on the held bean, so the caller receives only
            // the checked sections. Box 3 also blanks the start and end dates of the follow-up
            // period.
            if (!findViewById<CheckBox>(R.id.cb_ic_1).isChecked){
                mSummaryListBean.CYJZ_DATE = ""
            }else{
                mHasChoose = true
            }
            if (!findViewById<CheckBox>(R.id.cb_ic_2).isChecked){
                mSummaryListBean.CYZD = ""
            }else{
                mHasChoose = true
            }
            if (!findViewById<CheckBox>(R.id.cb_ic_3).isChecked){
                mSummaryListBean.SFQJ = ""
                mSummaryListBean.SF_DATE_START = ""
                mSummaryListBean.SF_DATE_END = ""
            }else{
                mHasChoose = true
            }
            if (!findViewById<CheckBox>(R.id.cb_ic_4).isChecked){
                mSummaryListBean.KFQK = ""
            }else{
                mHasChoose = true
            }
            if (!findViewById<CheckBox>(R.id.cb_ic_5).isChecked){
                mSummaryListBean.KFJY = ""
            }else{
                mHasChoose = true
            }
            // The early return above already ensures at least one box is checked, so this branch
            // is taken whenever the code gets this far.
            if (mHasChoose){
                // The bean is put on this activity's own intent, and that intent is handed to
                // setResult as the reply.
                intent.putExtra("data", mSummaryListBean)
                setResult(Activity.RESULT_OK, intent);
                finish()
            }else{
                toast("请最少选择一项")
            }
        }
        // These listeners run both on user taps and when select-all sets the boxes in code. Each
        // run recomputes the select-all box.
        findViewById<CheckBox>(R.id.cb_ic_1).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_2).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_3).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_4).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
        findViewById<CheckBox>(R.id.cb_ic_5).setOnCheckedChangeListener { _, _ ->
            checkStatus()
        }
    }

    // Checks "select all" only when none of the item boxes is unchecked
    private fun checkStatus(){
        // Counts the unchecked item boxes. For example, boxes 1–4 checked and box 5 unchecked
        // gives a count of 1, so select-all is cleared. Only a count of 0 checks it.
        var count = 0
        if (!findViewById<CheckBox>(R.id.cb_ic_1).isChecked){
            count++
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_2).isChecked){
            count++
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_3).isChecked){
            count++
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_4).isChecked){
            count++
        }
        if (!findViewById<CheckBox>(R.id.cb_ic_5).isChecked){
            count++
        }
        if (count == 0){
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = true
        }else{
            findViewById<CheckBox>(R.id.cb_sec_all).isChecked = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_summary_for_sec_layout
    }

    /**
     * Builds the request as service, method and ID entries and sends it through getData, asking
     * for the response as SummaryByIdResult.
     */
    private fun getSummaryById() {
        showLoading()
        val datas: HashMap<String, String> = HashMap()
        datas.put("service", "followUpTaskService")
        datas.put("method", "getSummaryById")
        datas.put("ID", mId)
        getData(datas, SummaryByIdResult::class.java, object: HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<out Any?>) {
                // The response data is cast to SummaryByIdBean and becomes the bean that fillData
                // shows and that commit later edits and returns.
                mSummaryListBean = ((successResult as SummaryByIdResult).data) as SummaryByIdBean
                fillData(mSummaryListBean)
            }

            // Both error callbacks leave the views and the held bean unchanged.
            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }

        })
    }

}
