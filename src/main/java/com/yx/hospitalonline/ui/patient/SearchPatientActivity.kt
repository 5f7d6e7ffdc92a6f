/*
 * Lets the user pick a patient from the staff member's patient list by typing part of a name. On
 * start it loads the whole list once into mPatientList but does not show it. Each edit of the
 * search box then filters that cached list locally, fills the adapter and shows the empty view
 * when nothing matches. What tapping a match does depends on the SEARCH_KEY extra: it returns the
 * patient to the caller, opens its details, or opens NewPatientSuccessfulActivity.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.adapter.SearchPatientAdapter
import com.yx.hospitalonline.utils.PatientUtil
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.TJEmptyView

class SearchPatientActivity : BaseRecyclerActivity() {
    /**
     * Holds the SEARCH_KEY extra read in initEvent. Only "1", "2" and "3" lead to an action on
     * item tap, and any other value makes taps do nothing.
     */
    private var searchType: String = ""

    companion object {
        const val SEARCH_KEY = "SEARCH_KEY"
    }

    override fun getLayoutId(): Int = R.layout.activity_search_patient

    override fun getAdapter(): BaseQuickAdapter<*, *> = SearchPatientAdapter()

    override fun initEvent() {
        // Pull-to-refresh is turned off, so the list is loaded only by the explicit onRefresh call
        // below.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isEnabled = false
        // The extra is required: starting this screen without SEARCH_KEY throws here.
        searchType = intent.getStringExtra(SEARCH_KEY)!!
        findViewById<EditText>(R.id.edit_search).hint = "请输入患者姓名"
        // The keyboard action only hides the keyboard, because filtering already happens on every
        // text change.
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(
            object : onEditorListener {
                override fun onEditor() {
                    closeSoftInput()
                }
            })
        findViewById<TextView>(R.id.tv_cancel).click {
            back()
        }
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Rebuilds the shown list from scratch on each edit, so deleting characters widens the
            // matches again.
            override fun afterTextChanged(s: Editable) {
                mBaseQuickAdapter.setList(null)
                for (i in mPatientList) {
                    val patientName = i.PATIENT_NAME
                    if (patientName != null) {
                        // Blank input adds nothing, so an empty or whitespace-only box shows no
                        // patients rather than all of them. Patients with a null name never match.
                        if (!s.isBlank()) {
                            // Matching is a case-sensitive substring test on the full name, so
                            // "an" matches "Dan" but "An" does not.
                            if (patientName.contains(s.toString()))
                                mBaseQuickAdapter.addData(i)
                        }
                    }
                }
                if (mBaseQuickAdapter.data.size > 0)
                    findViewById<TJEmptyView>(R.id.empty_view).visibility = View.GONE
                else
                    findViewById<TJEmptyView>(R.id.empty_view).visibility = View.VISIBLE
                onLoadComplete()
            }
        })
        // Fetches the full list. The adapter is filled only in afterTextChanged, so results appear
        // after the next edit of the search box.
        onRefresh()
        mBaseQuickAdapter.setOnItemClickListener { _, _, position ->
            val patient = mBaseQuickAdapter.getItem(position) as PatientRelResult.PatientRelBean
            // Choices by searchType: "1" hands the tapped patient back to the caller, "2" opens
            // its details, and "3" opens NewPatientSuccessfulActivity with the patient under
            // "CLINICS".
            when (searchType) {
                "1" -> {
                    // 返回选中的患者
                    val mBundle = Bundle()
                    mBundle.putSerializable("result", patient)
                    // The patient is nested in a Bundle under "result" and stored as the
                    // "resultInfo" extra of this screen's own intent, which is then returned as
                    // the result data.
                    intent.putExtra("resultInfo", mBundle)
                    setResult(Activity.RESULT_OK, intent)
                    back()
                }
                "2" -> {
                    // 详情
                    PatientInfoActivity.startPatientInfoActivity(
                        mActivity,
                        "3",
                        patient.REL_ID.toString(),
                        patient.OP_USER_ID,
                        patient.PATIENT_NAME.toString()
                    )
                }
                "3" -> {
                    startActivityForResult(
                        Intent(
                            this,
                            NewPatientSuccessfulActivity::class.java
                        ).putExtras(
                            arrayOf(
                                "CLINICS" to patient
                            ).toBundle()
                        ), Activity.RESULT_OK
                    )
                }
            }
        }
    }

    override fun recyclerEmptyVisibility(): Boolean = false

    override fun onRefresh() {
        super.onRefresh()
        requestPatient()
    }

    override fun recyclerViewItemDecorationVisibility(): Boolean = false
    /**
     * Cache of all patients from the last successful request. afterTextChanged filters it, and
     * each success replaces it as a whole.
     */
    var mPatientList = mutableListOf<PatientRelResult.PatientRelBean>()
    private fun requestPatient() {
        showLoading()
        // Passes an empty string as the second argument. Every callback below ends the loading
        // state started above with onLoadComplete.
        PatientUtil.getStaffPatientRel(
            this,
            "",
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(result: BaseResult<*>?) {
                    result as PatientRelResult
                    // Only the cache is replaced here; the list already on screen is not filtered
                    // again.
                    mPatientList = result.staffPatientRels
                    onLoadComplete()
                }

                override fun onError(error: Throwable?) {
                    onLoadComplete()
                }

                override fun onError() {
                    onLoadComplete()
                }

            })
    }
}
