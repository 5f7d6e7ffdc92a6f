/*
 * Provides one text-entry screen for two jobs, chosen by the int extra TYPE, which carries a
 * string resource id. With R.string.string_add_group it creates a new patient group. With
 * R.string.string_remark it edits the remark of the PatientRelBean passed under PATIENT_KEY.
 * initEvent sets the title, hint and 20-character limit for the chosen mode, and the title bar's
 * right button calls rightClick, which sends the matching clinicService request. On success, RxBus
 * events tell other screens to refresh, and then the screen closes. Any other TYPE value sets up
 * nothing, and saving then does nothing.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.rxbus2.RxBus
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.event.PatientInfoEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.http.HttpUtils
import java.util.HashMap

class PatientInputCommonActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_setting_remark
    }

    /**
     * Stores the mode as a string resource id; it stays 0 until initEvent reads the extra.
     */
    var mType = 0

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The clear button empties the field in either mode.
        findViewById<TextView>(R.id.tv_clear).click {
            findViewById<EditText>(R.id.et_input).setText("")
        }
    }

    override fun initEvent() {
        // A missing extra gives -1, which matches neither mode.
        mType = intent.getIntExtra(TYPE, -1)
        when (mType) {
            //添加分组

            R.string.string_add_group -> {
                initTitleBar(getString(R.string.string_add_group), "保存")
                findViewById<EditText>(R.id.et_input).hint = "请输入分组名称"
                // Only this branch resets the counter text; the remark branch fills the field with
                // the existing remark instead.
                findViewById<TextView>(R.id.tv_length).text = "0/20"
                findViewById<EditText>(R.id.et_input).addTextChangedAndFilter(
                    findViewById(R.id.tv_length),
                    20
                )
            }

            //患者备注

            R.string.string_remark -> {

                initTitleBar(getString(R.string.string_remark), "保存")
                findViewById<EditText>(R.id.et_input).hint = "请输入患者备注"
                findViewById<EditText>(R.id.et_input).addTextChangedAndFilter(
                    findViewById(R.id.tv_length),
                    20
                )
                // Remark mode needs the patient record; a missing extra makes this cast throw.
                mPatientInfo = intent.getSerializableExtra(PATIENT_KEY) as PatientRelResult.PatientRelBean
                findViewById<EditText>(R.id.et_input).setText(mPatientInfo.REMARK.toString())
                // Moves the cursor within the prefilled remark so the user can edit it straight
                // away.
                findViewById<EditText>(R.id.et_input).moveSelection()
            }
        }
    }

    override fun rightClick() {
        super.rightClick()
        when (mType) {
            R.string.string_add_group -> {
                // An empty group name is rejected before any request is sent.
                if (!validate(findViewById<EditText>(R.id.et_input))) {
                    toast("请输入分组名称")
                    return
                }
                addPatientGroup()
            }

//            患者备注

            R.string.string_remark -> {

                // No emptiness check is made here, so an empty field is sent as the new remark.
                addPatientRemark()
            }
        }
    }

    /**
     * @Description: 添加分组
     */
    private fun addPatientGroup() {
        showLoading()
        val params: HashMap<String, String> = HashMap()
        params["service"] = "clinicService"
        params["method"] = "addPatientGroup"
        params["staffUserId"] = getUser()?.USER_ID.toString()//操作用户ID
        params["groupName"] = getEditText(findViewById<EditText>(R.id.et_input))

        getData(
            params,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(result: BaseResult<*>?) {
                    toast("添加成功")
                    // Sets RESULT_OK for the caller and posts GroupTabRefreshEvent for any RxBus
                    // subscriber.
                    setResult(Activity.RESULT_OK)
                    RxBus.getDefault().post(GroupTabRefreshEvent())
                    back()
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    //    患者备注
    private fun addPatientRemark() {
        val params: HashMap<String, String> = HashMap()
        params["service"] = "clinicService"
        params["method"] = "addRemark"
        params["staffUserId"] = getUser()?.USER_ID.toString()//操作用户ID
        // The relation id comes from mPatientInfo, which exists only in remark mode; this method
        // is reached only from that branch.
        params["relId"] = mPatientInfo.REL_ID.toString()//关系id
        params["remark"] = getEditText(findViewById<EditText>(R.id.et_input))
        getData(
            params,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onSuccess(result: BaseResult<*>?) {
                    toast("设置成功")
                    // The event carries the text in the field when the reply arrives, together
                    // with the record's unchanged FREE_CONSULT, GROUP_NAME and GROUP_ID, so
                    // listeners get the full patient info without a new fetch.
                    RxBus.getDefault().post(
                        PatientInfoEvent(
                            getEditText(findViewById<EditText>(R.id.et_input)),
                            mPatientInfo.FREE_CONSULT.toString(),
                            mPatientInfo.GROUP_NAME.toString(),
                            mPatientInfo.GROUP_ID.toString()
                        )
                    )
                    // Unlike the group path, this path sets no activity result, so callers only
                    // learn of the change through the event.
                    back()
                }

                override fun onError() {}

                override fun onError(e: Throwable?) {}
            })
    }

    companion object {
        /**
         * The extra key for the mode's string resource id.
         */
        const val TYPE = "type"
        val PATIENT_KEY = "PATIENT_KEY"
    }

    /**
     * Assigned only in the remark branch of initEvent; reading it in group mode would throw.
     */
    lateinit var mPatientInfo: PatientRelResult.PatientRelBean


}
