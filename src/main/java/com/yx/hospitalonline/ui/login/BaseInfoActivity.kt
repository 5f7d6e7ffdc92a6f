/*
 * Loads an expert's profile from the server, lets the user edit name, hospital, department, job
 * title, specialty and introduction, and submits the edits. initEvent fetches the profile through
 * getAmsExpert, which fills the text views and the id fields. Each row opens a child screen or a
 * popup, and onActivityResult writes the picked value back by request code. requestParam builds
 * the map for both the fetch ("2") and the update ("1"). A successful update opens
 * AuthenticationActivity with the stored user and expert ids.
 */
package com.yx.hospitalonline.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.AmsExpertResult
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.DepResult
import com.yx.hospitalonline.bean.result.HospitalResult
import com.yx.hospitalonline.bean.result.UsageDosageUnitListResult
import com.yx.hospitalonline.ui.im.ChooseDepOrDocActivity
import com.yx.hospitalonline.ui.person.AuthenticationActivity
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.basepop.ZcPopView
import kotlinx.android.synthetic.main.activity_base_info_layout.*

class BaseInfoActivity : BaseActivity() {
    // Job-title choices for the popup, built in afterCreate from the ZcList string array with only
    // B_VAL set on each entry.
    private val mZcList = mutableListOf<UsageDosageUnitListResult.UsageDosageUnitBean>()
    // Empty means no hospital is known yet and blocks the department row; "-1" makes the
    // department a free-text entry and keeps orgId out of the update map.
    private var mOrgId: String = ""
    // Set from the fetched profile and passed on to AuthenticationActivity after a successful
    // update.
    private var mExpertId: String = ""
    private var mAmsUserId: String = ""
    // Created on the first showPop call and reused afterwards, so its adapter keeps the earlier
    // checked state.
    private val mZcPopView by lazy { ZcPopView(mActivity) }
    override fun getLayoutId(): Int = R.layout.activity_base_info_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
        resources.getStringArray(R.array.ZcList).forEach {
            mZcList.add(UsageDosageUnitListResult.UsageDosageUnitBean(B_VAL = it))
        }
    }

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initClick() {
        rl_p1.click {
            // Request codes pair with onActivityResult branches: 500 name, 400 hospital, 100
            // department, 200 specialty, 300 introduction.
            startActivityForResult<BaseInfoInputCommonActivity>(500, "type" to "0")
        }
        rl_p2.click {
            startActivityForResult<SearchHospitalActivity>(400)
        }
        rl_p3.click {
            if (mOrgId.isNullOrEmpty()) {
                toast("请先填写医院")
            } else {
                // For "-1" the department is typed in, and the result comes back under request
                // code 100.
                if (mOrgId == "-1") {
                    startActivityForResult<BaseInfoInputCommonActivity>(100, "type" to "4")
                } else {
                    ChooseDepOrDocActivity.startChooseDepOrDocActivity(this, "", null, "2", mOrgId)
                }
            }
        }
        rl_p4.click {
            showPop(mZcList)
        }
        rl_p5.click {
            startActivityForResult<BaseInfoInputCommonActivity>(200, "type" to "1")
        }
        rl_p6.click {
            startActivityForResult<BaseInfoInputCommonActivity>(300, "type" to "2")
        }
        btn_commit.click {
            // Specialty and introduction are optional; only these four fields are required.
            if (tv_name.text.isNotEmpty()
                && tv_hospital_name.text.isNotEmpty()
                && tv_ks_name.text.isNotEmpty()
                && tv_zc.text.isNotEmpty()
            ) {
                updateAmsExpert()
            } else {
                toast("请完善必填信息")
            }
        }
    }

    private fun initData() {
        getAmsExpert()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled child screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {//科室
                    tv_ks_name.text = (data?.getSerializableExtra("data") as DepResult.DepBean).DEP_NAME
                }
                200 -> {//擅长
                    tv_sc.text = data?.getStringExtra("data")
                }
                300 -> {//简介
                    tv_jj.text = data?.getStringExtra("data")
                }
                400 -> {//医院
                    val hospital = data?.getSerializableExtra("data") as HospitalResult.Hospital
                    // Picking a different hospital clears the department, which belonged to the
                    // old one; re-picking the same name keeps it.
                    if (tv_hospital_name.text != hospital.ORG_NAME) {
                        tv_ks_name.text = ""
                    }
                    // A hospital with an empty ORG_ID leaves the previous mOrgId in place while
                    // the displayed name still changes.
                    if (!hospital.ORG_ID.isNullOrEmpty()) {
                        mOrgId = hospital.ORG_ID.toString()
                    }
                    tv_hospital_name.text = hospital.ORG_NAME
                }
                500 -> {
                    tv_name.text = data?.getStringExtra("data")
                }
            }
        }
    }

    private fun showPop(
        list: MutableList<UsageDosageUnitListResult.UsageDosageUnitBean>,
        spanCount: Int = 4
    ) {
        // The layout manager and adapter are set again on every call, so spanCount applies on each
        // opening.
        mZcPopView.findViewById<RecyclerView>(R.id.view_recycler)
            .layoutManager = GridLayoutManager(mActivity, spanCount)
        mZcPopView.findViewById<RecyclerView>(R.id.view_recycler)
            .adapter = mZcPopView.mCommonRecyclerAdapter
        // Tapping an item passes its B_VAL to the popup's setSelectContent.
        mZcPopView.setPopItemClick { adapter, _, position ->
            val bean = adapter.getItem(position) as UsageDosageUnitListResult.UsageDosageUnitBean
            mZcPopView.setSelectContent(bean.B_VAL)
        }
        mZcPopView.findViewById<TextView>(R.id.tv_select_confirm).click {
            // take the first checked title
            for (bean in mZcPopView.mCommonRecyclerAdapter.data) {
                // If nothing is checked, tv_zc keeps its old text and the popup still closes.
                if (bean.IS_CHECK) {
                    tv_zc.text = bean.B_VAL
                    break
                }
            }
            mZcPopView.dismiss()
        }
        mZcPopView.setData(list)
        mZcPopView.showPopupWindow()
    }

    // 更新专家基本信息
    private fun updateAmsExpert(){
        getData(requestParam("1"),BaseResult::class.java,object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The response body is not read; any success moves on to authentication.
                startActivity<AuthenticationActivity>(USER_ID to mAmsUserId,
                    EXPERT_ID to mExpertId)
            }

            // Both error callbacks are empty, so a failed request leaves the screen unchanged.
            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

        })
    }


    // 获取专家基本信息
    private fun getAmsExpert() {
        getData(requestParam("2"),AmsExpertResult::class.java,object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // The listener's result is typed as BaseResult, so it is cast to the type
                // requested in getData.
                successResult as AmsExpertResult
                successResult.data?.let {
                    mExpertId = it.EXPERT_ID.toString()
                    mAmsUserId = it.AMS_USER_ID.toString()
                    tv_name.text = it.NAME_CN
                    tv_hospital_name.text = it.ORG_NAME
                    // Stored so the department row and the update map use the fetched hospital
                    // until the user picks another.
                    mOrgId = it.ORG_ID.toString()
                    tv_ks_name.text = it.DEP
                    tv_zc.text = it.JOB_TITLE
                    tv_sc.text = it.STRONG_DIS
                    tv_jj.text = it.CONCISE
                }
            }

            override fun onError(e: Throwable?) {
            }

            override fun onError() {
            }

        })
    }

    // Type "1" builds the update request from the screen; type "2" builds the profile fetch from
    // intent extras.
    private fun requestParam(type: String): HashMap<String, Any> {
        val map = hashMapOf<String,Any>()
        map["service"] = "userService"
        if (type == "1") {
            map["method"] = "updateAmsExpert"
            // An expert id passed in the intent takes precedence over the one fetched in
            // getAmsExpert.
            if (intent.getStringExtra(EXPERT_ID).isNullOrEmpty()) {
                map["expertId"] = mExpertId
            } else {
                map["expertId"] = intent.getStringExtra(EXPERT_ID) ?: ""
            }
            // Empty fields are left out of the map, not sent as empty strings.
            if (tv_name.text.toString().isNotEmpty())
                map["nameCn"] = tv_name.text.toString()
            if (tv_hospital_name.text.toString().isNotEmpty()) {
                map["orgName"] = tv_hospital_name.text.toString()
                // For example, with orgName "X" and mOrgId "-1" only orgName is sent; with mOrgId
                // "12", orgId "12" is sent as well.
                if (mOrgId != "-1") {
                    map["orgId"] = mOrgId
                }
            }
            if (tv_ks_name.text.toString().isNotEmpty())
                map["dep"] = tv_ks_name.text.toString()
            if (tv_zc.text.toString().isNotEmpty())
                map["jobTitle"] = tv_zc.text.toString()
            if (tv_sc.text.toString().isNotEmpty())
                map["strongDis"] = tv_sc.text.toString()
            if (tv_jj.text.toString().isNotEmpty())
                map["concise"] = tv_jj.text.toString()
        } else if ("2" == type) {
            map["method"] = "getAmsExpert"
            // Either key, both, or neither may be sent, depending on which extras the caller
            // supplied.
            if (!intent.getStringExtra(EXPERT_ID).isNullOrEmpty())
                map["expertId"] = intent.getStringExtra(EXPERT_ID) ?: ""
            if (!intent.getStringExtra(ACC).isNullOrEmpty())
                map["loginAcct"] = intent.getStringExtra(ACC) ?: ""
        }
        return map
    }

    companion object {
        /**
         * Intent extra keys: ACC and EXPERT_ID are read here, and USER_ID and EXPERT_ID are passed
         * on to AuthenticationActivity.
         */
        var ACC = "acc"
        var USER_ID = "user_id"
        var EXPERT_ID = "expert_id"

    }
}
