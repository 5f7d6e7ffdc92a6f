/*
 * Shows and edits one patient relationship, held as the bean passed in the launching intent: its
 * group, phone and focus flag. Changing the group (via an activity result), toggling focus (via a
 * network call) and deleting (after a confirm dialog) all update that shared bean and broadcast
 * RxBus events so other screens refresh. The activity registers with RxBus in afterCreate and
 * unregisters in onDestroy, and in between it receives PatientInfoEvent updates.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.DeletePatientEvent
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.event.Patient2InfoEvent
import com.yx.hospitalonline.bean.event.PatientInfoEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.SettingItemView

class PatientSetting2Activity : BaseActivity() {
    companion object {
        /**
         * Intent extra name under which the caller must put a serializable PatientRelBean.
         */
        val PATIENT_KEY = "PATIENT_KEY"
    }

    override fun getLayoutId() = R.layout.activity_patient_setting2
    /**
     * Shared state for every handler below; group, focus, remark and free-consult fields are
     * overwritten in place as edits arrive.
     */
    lateinit var mPatientInfo: PatientRelResult.PatientRelBean

    override fun afterCreate(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or of another type, so this screen cannot open
        // without a bean.
        mPatientInfo = intent.getSerializableExtra(PATIENT_KEY) as PatientRelResult.PatientRelBean
        findViewById<SettingItemView>(R.id.siv_group).setValue(mPatientInfo.GROUP_NAME)
        findViewById<TextView>(R.id.siv_phone).text = mPatientInfo.PATIENT_PHONE
        // Only the exact string "1" turns the switch on; null or any other value leaves it off.
        findViewById<SettingItemView>(R.id.siv_in_important).setChecked(mPatientInfo.FOCUS == "1")
        // Paired with the unregister in onDestroy.
        RxBus.getDefault().register(this)
    }

    override fun initEvent() {
        findViewById<SettingItemView>(R.id.siv_group).run {
            click {
                // The request code CHOOSEGROUP_REQUEST_CODE must match the check in
                // onActivityResult, or the chosen group is ignored.
                startActivityForResult<ChooseGroupActivity>(
                    CommonConfig.CHOOSEGROUP_REQUEST_CODE, ChooseGroup2Activity.IS_CHOOSE_GROUP_KEY to true,
                    ChooseGroup2Activity.GROUP_BEAN_KEY to mPatientInfo.GROUP_ID,
                    ChooseGroup2Activity.REL_KEY to mPatientInfo.REL_ID
                )
            }
        }

        findViewById<TextView>(R.id.btn_commit).run {
            click {
                MessageDialog.show(
                    this@PatientSetting2Activity,
                    "提示",
                    "确定要删除该患者吗?",
                    "确定",
                    "取消"
                ).setOnOkButtonClickListener { baseDialog, v ->
                    baseDialog.doDismiss()
                    // Runs only after the user confirms; the dialog is dismissed first so the
                    // loading indicator is not hidden behind it.
                    deletePatient()
                    false
                }
            }
        }

        findViewById<SettingItemView>(R.id.siv_in_important).setSwitchCheckListener { v, isChecked ->
            updateFocus(isChecked)
        }

        findViewById<TextView>(R.id.siv_phone).run {
            click {
                startActivityForResult<ModifyPhoneActivity>(-1, ModifyPhoneActivity.PHONE to mPatientInfo.PATIENT_PHONE)
            }
        }
    }

    fun deletePatient() {
        showLoading()
        var map = hashMapOf<String, String>()
        map["service"] = "clinicService"
        map["method"] = "delStaffPatientRel"
        // If getUser() returns null, the safe call gives null and toString() turns it into the
        // text "null", which is then sent as the id.
        map.put("staffUserId", getUser()?.USER_ID.toString())
        map["relId"] = mPatientInfo.REL_ID.toString()
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // Both events are posted before back(), so subscribers can drop the deleted
                // patient and refresh group tabs while this screen closes.
                RxBus.getDefault().post(DeletePatientEvent())
                RxBus.getDefault().post(GroupTabRefreshEvent())
                back()
            }

            override fun onError() {}

            override fun onError(e: Throwable?) {}
        })
    }

    private fun updateFocus(checked: Boolean) {
        showLoading()
        var map = hashMapOf<String, String>()
        map["service"] = "clinicService"
        map["method"] = "updateFocus"
        map.put("staffUserId", getUser()?.USER_ID.toString())
        map["relId"] = mPatientInfo.REL_ID.toString()
        // The local flag is set before the request, so the event posted on success carries the new
        // value, e.g. checked gives focus "1" in both the request and the event.
        if (checked) {
            map.put("focus", "1")
            mPatientInfo.FOCUS = "1"
        } else {
            map.put("focus", "0")
            mPatientInfo.FOCUS = "0"
        }
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                toast(successResult.info)
                RxBus.getDefault().post(GroupTabRefreshEvent())
                // Sends the current group name with the new focus; a null field becomes the text
                // "null" through toString().
                RxBus.getDefault().post(
                    Patient2InfoEvent(
                        mPatientInfo.GROUP_NAME.toString(),
                        mPatientInfo.FOCUS.toString()
                    )
                )
            }

            override fun onError() {}

            override fun onError(e: Throwable?) {}
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPatientInfoBus(infoEvent: PatientInfoEvent) {
        // Keeps the held bean in step with remark and free-consult edits made on another screen.
        mPatientInfo.REMARK = infoEvent.patientRemark
        mPatientInfo.FREE_CONSULT = infoEvent.patientIsFreeConsult
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed choice returns another result code, so the group stays unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (CommonConfig.CHOOSEGROUP_REQUEST_CODE == requestCode) {
                // If data is null or lacks the extra, the cast to the non-null bean type throws.
                var group = data?.getSerializableExtra(ChooseGroupActivity.GROUP_BEAN_KEY)
                        as PatientGroupResult.PatientGroupBean
                // Both id and name are copied so later events and the next group chooser launch
                // see the new group.
                mPatientInfo.GROUP_ID = group.GROUP_ID
                mPatientInfo.GROUP_NAME = group.GROUP_NAME
                findViewById<SettingItemView>(R.id.siv_group).setValue(mPatientInfo.GROUP_NAME)
                // Focus is read from the bean, so this event reflects any toggle made earlier on
                // this screen.
                RxBus.getDefault().post(
                    Patient2InfoEvent(
                        mPatientInfo.GROUP_NAME.toString(),
                        mPatientInfo.FOCUS.toString()
                    )
                )
                RxBus.getDefault().post(GroupTabRefreshEvent())
            }
        }
    }
}
