/*
 * Shows a searchable, paged list of patient clinic records for the logged-in staff user and lets
 * the user open one record. Each refresh or load-more calls getClinic, which sends the search
 * text, the user id and a row window to clinicService, then hands the returned clinics to the base
 * list. Tapping a record with STATUS "2" runs a second lookup through getStaffPatientRel and, if
 * that finds a relation, opens NewPatientSuccessfulActivity. Tapping any other record opens
 * NewPatientActivity with the record. Returning from either screen triggers a fresh reload.
 */
package com.yx.hospitalonline.ui.patient

import android.content.Intent
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseRecyclerActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.bean.result.PatientRelResult.PatientRelBean
import com.yx.hospitalonline.ui.patient.adapter.NewPatientAdapter
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.onEditorListener
import com.yx.hospitalonline.utils.setEditOnEditorActionListener
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class NewPatientListActivity<T> : BaseRecyclerActivity() {
    override fun getLayoutId() = R.layout.activity_patient_list_layout


    /**
     * Supplies the list adapter to the base recycler screen; the item click listener in initEvent
     * casts its items to PatientRelBean.
     */
    override fun getAdapter(): BaseQuickAdapter<*, *>?
         = NewPatientAdapter<T>()

    override fun initEvent() {
        findViewById<EditText>(R.id.edit_search).hint = "请输入患者姓名"
        mBaseQuickAdapter.setOnItemClickListener(
            com.chad.library.adapter.base.listener.OnItemClickListener { adapter, view, position ->
                val clinicsBean = adapter.getItem(position) as PatientRelBean
                // 状态为 "2" 时先查询已有的报到信息
                if (clinicsBean.STATUS == "2") {
                    getStaffPatientRel(clinicsBean)
                } else {
                    // The tapped record travels under the key "clinics"; request code 200 is not
                    // checked on return, because onActivityResult refreshes for any result.
                    val intent = Intent(this, NewPatientActivity::class.java)
                    intent.putExtras(arrayOf("clinics" to clinicsBean).toBundle())
                    startActivityForResult(intent, 200)
                }
            })
        // Pressing the keyboard action in the search box reloads from the first page with the
        // current text and hides the keyboard.
        findViewById<EditText>(R.id.edit_search).setEditOnEditorActionListener(object : onEditorListener {
            override fun onEditor() {
                onRefresh()
                closeSoftInput()
            }
        })
        // Loads the first page as soon as the events are wired.
        onRefresh()
    }

    private fun getClinic() {
        val params: HashMap<String, String> = HashMap()
        params["method"] = "getClinic"
        // An empty search box leaves patientName out, so every patient for this staff user is
        // requested.
        if (findViewById<EditText>(R.id.edit_search).text.toString().isNotEmpty()) {
            params["patientName"] = findViewById<EditText>(R.id.edit_search).text.toString()
        }
        // If there is no logged-in user, calling toString on the null id sends the literal text
        // "null".
        params["staffUserId"] = getUser()?.USER_ID.toString()
        params["service"] = "clinicService"
        // The row window is derived from the base paging fields; with mPage 2 and mNormalCount 10
        // it asks for MIN_ROWS 20 and MAX_ROWS 30.
        params["MIN_ROWS"] = (mPage * mNormalCount).toString()
        params["MAX_ROWS"] = (mPage * mNormalCount + mNormalCount).toString()

        getData(
            params,
            PatientRelResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(result: BaseResult<*>?) {
                    result as PatientRelResult
                    fillData(result.clinics)
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    override fun onRefresh() {
        super.onRefresh()
        getClinic()

    }

    override fun onLoadMore() {
        super.onLoadMore()
        getClinic()
    }

    /**
     * Any return from a started screen reloads the list, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()

    }

    /**
     * @Description: 查询员工与患者的关系，有记录时打开报到信息页面
     */
    private fun getStaffPatientRel(patient: PatientRelBean) {
        val params: HashMap<String, String> = HashMap()
        params["service"] = "clinicService"
        params["method"] = "getStaffPatientRel"
        // Unlike getClinic, a missing user sends an empty id here.
        params["staffUserId"] = getUser()?.USER_ID ?: ""
        params["opUserId"] = patient.OP_USER_ID
        params["patientIdcard"] = patient.PATIENT_IDCARD.toString()

        getData(
            params,
            PatientRelResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(result: BaseResult<*>?) {
                    result as PatientRelResult
                    // Only the first relation returned is opened; an empty list shows a toast and
                    // nothing else.
                    if (result.staffPatientRels.size != 0) {
                        val intent = Intent(this@NewPatientListActivity, NewPatientSuccessfulActivity::class.java)
                        intent.putExtras(arrayOf("CLINICS" to result.staffPatientRels[0]).toBundle())
                        startActivityForResult(intent, 200)
                    } else {
                        toast("暂无该患者的报道信息")
                    }

                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    /**
     * Turns off the base list's item divider.
     */
    override fun recyclerViewItemDecorationVisibility(): Boolean {
        return false
    }

}
