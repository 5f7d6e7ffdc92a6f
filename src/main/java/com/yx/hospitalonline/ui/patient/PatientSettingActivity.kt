/*
 * Shows and edits the settings of one patient relationship: its remark, its group and its removal.
 * The patient bean arrives serialized in the starting intent and is held in mPatientInfo, which
 * each later handler reads and updates in place. Remark edits come back only as PatientInfoEvent
 * over RxBus, and group edits come back through onActivityResult. Deletion is a server call made
 * after a confirmation dialog. Each change is broadcast again as an RxBus event so other screens
 * can refresh, which is why the activity registers on the bus in afterCreate and unregisters in
 * onDestroy.
 */
package com.yx.hospitalonline.ui.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.DeletePatientEvent
import com.yx.hospitalonline.bean.event.GroupTabRefreshEvent
import com.yx.hospitalonline.bean.event.PatientInfoEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toBundle
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.SettingItemView
import kotlinx.android.synthetic.main.activity_patient_setting.*

class PatientSettingActivity : BaseActivity(){

    companion object{
        /**
         * Callers must put a serializable PatientRelBean under this key, because afterCreate casts
         * the extra straight to that type.
         */
        val PATIENT_KEY = "PATIENT_KEY"
    }

    // Assigned in afterCreate before any click or bus handler can run, then mutated by the remark,
    // consult and group handlers so the rows and later events use the newest values.
    lateinit var mPatientInfo:  PatientRelResult.PatientRelBean

    override fun getLayoutId() = R.layout.activity_patient_setting

    override fun afterCreate(savedInstanceState: Bundle?) {
        mPatientInfo = intent.getSerializableExtra(PATIENT_KEY) as PatientRelResult.PatientRelBean
        findViewById<SettingItemView>(R.id.siv_remark).setValue(mPatientInfo.REMARK)
        findViewById<SettingItemView>(R.id.siv_group).setValue(mPatientInfo.GROUP_NAME)
        // Registration is what lets eventPatientInfoBus receive remark updates, and it is paired
        // with the unregister in onDestroy.
        RxBus.getDefault().register(this)
    }

    override fun initEvent() {
        // Opens the shared text input screen in remark mode with the whole patient bean; this
        // activity sees the new remark only through eventPatientInfoBus.
        siv_remark.click {
            val intent = Intent(this@PatientSettingActivity, PatientInputCommonActivity::class.java)
            intent.putExtras(arrayOf("type" to R.string.string_remark,
                    PatientInputCommonActivity.PATIENT_KEY to mPatientInfo).toBundle())
            this@PatientSettingActivity.startActivity(intent)
        }

        siv_group.click {
            val intent = Intent(this@PatientSettingActivity, ChooseGroupActivity::class.java)
            // Passes the current group id and relationship id to the group picker in choose mode.
            intent.putExtras(arrayOf(ChooseGroupActivity.IS_CHOOSE_GROUP_KEY to true,ChooseGroupActivity.GROUP_BEAN_KEY to mPatientInfo.GROUP_ID,
                    ChooseGroupActivity.REL_KEY to mPatientInfo.REL_ID).toBundle())
            // Request code CHOOSEGROUP_REQUEST_CODE must match the check in onActivityResult.
            this@PatientSettingActivity.startActivityForResult(intent, CommonConfig.CHOOSEGROUP_REQUEST_CODE)

        }

        btn_commit.click {
            MessageDialog.show(this@PatientSettingActivity, "提示",
                    "确定要删除该患者吗?",
                    "确定", "取消").setOnOkButtonClickListener { dialog, v ->
                dialog.doDismiss()
                deletePatient()
                false
            }
        }
    }

    // Removes the link between the logged-in staff user and this patient. On success it posts
    // DeletePatientEvent and GroupTabRefreshEvent so list and tab subscribers reload, then closes
    // the screen with back().
    fun deletePatient() {

       showLoading()

        val map1= HashMap<String, String>()
        map1.put("service", "clinicService")
        map1.put("method", "delStaffPatientRel")
        // If getUser() returns null, the safe call yields null and toString() sends the literal
        // text "null".
        map1.put("staffUserId", getUser()?.USER_ID.toString())
        map1.put("relId", mPatientInfo.REL_ID.toString())

        getData(map1, BaseResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onSuccess(result: BaseResult<*>?) {
               RxBus.getDefault().post(DeletePatientEvent())
               RxBus.getDefault().post(GroupTabRefreshEvent())
               back()

            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    // Sets freeConsult to "1" when isFree is true and to "2" otherwise, with consultCount "0" in
    // both cases. On success it stores the same code in mPatientInfo and broadcasts the full
    // patient snapshot.
    private fun consultSetting(isFree: Boolean) {
        showLoading()


        val map1= HashMap<String, String>()
        map1.put("service", "clinicService")
        map1.put("method", "updateConsult")
        map1.put("staffUserId", getUser()?.USER_ID.toString())
        map1.put("relId", mPatientInfo.REL_ID.toString())
        if(isFree){
            map1.put("freeConsult", "1")
            map1.put("consultCount", "0")
        }else{
            map1.put("freeConsult", "2")
            map1.put("consultCount", "0")
        }
        getData(map1, BaseResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onSuccess(result: BaseResult<*>) {
                toast(result.info)
                mPatientInfo.FREE_CONSULT =  if(isFree){"1"}else{"2"}
                // Sends all four fields so subscribers get a complete snapshot; any null field
                // turns into the text "null" through toString().
                RxBus.getDefault().post(PatientInfoEvent(
                        mPatientInfo.REMARK.toString(),
                        mPatientInfo.FREE_CONSULT.toString(),
                        mPatientInfo.GROUP_NAME.toString(),
                        mPatientInfo.GROUP_ID.toString())
                )
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {

            }

        })
    }

    // Runs on the main thread because it updates a view. It also receives the events this activity
    // posts itself. It copies the remark and the free-consult flag but ignores the group fields,
    // and it redraws only the remark row.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPatientInfoBus(patientInfoEvent: PatientInfoEvent) {
        mPatientInfo.REMARK = patientInfoEvent.patientRemark
        mPatientInfo.FREE_CONSULT = patientInfoEvent.patientIsFreeConsult
        findViewById<SettingItemView>(R.id.siv_remark).setValue(mPatientInfo.REMARK)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the bus from delivering events to a destroyed activity.
        RxBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks matter: a cancelled picker returns a different result code, and other
        // requests share this callback.
        if(resultCode == Activity.RESULT_OK && requestCode == CommonConfig.CHOOSEGROUP_REQUEST_CODE){
            // The cast needs the picker to return a PatientGroupBean under GROUP_BEAN_KEY whenever
            // it reports RESULT_OK.
            val item = data?.getSerializableExtra(ChooseGroupActivity.GROUP_BEAN_KEY) as PatientGroupResult.PatientGroupBean
            mPatientInfo.GROUP_ID = item.GROUP_ID
            mPatientInfo.GROUP_NAME = item.GROUP_NAME
            findViewById<SettingItemView>(R.id.siv_group).setValue(mPatientInfo.GROUP_NAME)
            // Broadcasts the updated snapshot first, then GroupTabRefreshEvent so group tabs can
            // recount after the move.
            RxBus.getDefault().post(PatientInfoEvent(
                    mPatientInfo.REMARK.toString(),
                    mPatientInfo.FREE_CONSULT.toString(),
                    mPatientInfo.GROUP_NAME.toString(),
                    mPatientInfo.GROUP_ID.toString())
            )
            RxBus.getDefault().post(GroupTabRefreshEvent())
        }
    }

}
