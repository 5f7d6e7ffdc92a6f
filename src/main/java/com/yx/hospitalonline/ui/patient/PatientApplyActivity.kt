/*
 * Shows one patient's request to be added, with their avatar, name and a prefilled message, and
 * lets the staff user refuse or accept it. Both buttons call auditClinic for the same
 * registration, with status "3" for refuse and "2" for accept. On a successful reply the screen
 * sets RESULT_OK and closes, which lets the caller reload.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.CircleImageView
import java.util.HashMap

/**
 * @Description: 请求添加你
 */
class PatientApplyActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_patient_apply_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The patient record must arrive under PATIENT_INFO_KEY; a missing or differently typed
        // extra makes this cast throw.
        mClinicsBean = intent.getSerializableExtra(PATIENT_INFO_KEY) as PatientRelResult.PatientRelBean
        findViewById<CircleImageView>(R.id.icv_header).load(mClinicsBean.OP_ICON_URL)
        findViewById<TextView>(R.id.tv_user_name).text = mClinicsBean.PATIENT_NAME
        findViewById<TextView>(R.id.tv_overhead_information_value).text = "我是患者${mClinicsBean.PATIENT_NAME}，请添加我"
    }

    /**
     * lateinit and read by both button handlers, so afterCreate must have assigned it before a
     * button can be pressed.
     */
    lateinit var mClinicsBean: PatientRelResult.PatientRelBean

    override fun initEvent() {
        findViewById<Button>(R.id.btn_refuse).click {
            auditClinic(mClinicsBean, "3")
        }
        findViewById<Button>(R.id.btn_commit).click {
            auditClinic(mClinicsBean, "2")
        }
    }

    private fun auditClinic(bean: PatientRelResult.PatientRelBean, status: String) {
        // Shows the loading indicator before the audit request.
        showLoading()
        val params: HashMap<String, String> = HashMap()
        params["method"] = "auditClinic"
        params["registerId"] = bean.REGISTER_ID.toString()
        params["service"] = "clinicService"
        params["status"] = status
        // With no logged-in user, this sends the text "null" as the id.
        params["staffUserId"] = getUser()?.USER_ID.toString()
        getData(
            params,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(result: BaseResult<*>?) {
                    toast("操作成功")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    companion object {
        /**
         * The intent extra key that callers use to pass the PatientRelBean.
         */
        val PATIENT_INFO_KEY = "PATIENT_INFO_KEY"
    }
}
