/*
 * Composes a group message with a title, up to 200 characters of content and a set of patients,
 * then posts it to consultService addMsg as type group. The isResend extra picks the mode: a fresh
 * message, or a resend prefilled from the MassMessageBean passed under resendContent. Patients are
 * chosen in ChoosePatientActivity, which gets back the last returned JSON and the resend ids. Its
 * result rebuilds mUserId and mUserName as comma-terminated lists. A successful send returns
 * RESULT_OK, which the history screen uses to refresh.
 */
package com.yx.hospitalonline.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.ChoosePatientListBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.MassMessageResult
import com.yx.hospitalonline.bean.result.PatientRelResult
import com.yx.hospitalonline.ui.patient.ChoosePatientActivity
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.startActivityForResult
import kotlinx.android.synthetic.main.activity_mass_message.*

class MassMessageActivity : BaseActivity() {
    // JSON of the patient tree last returned by ChoosePatientActivity; null until the first
    // selection, and passed back in whenever the picker is opened again.
    var mListJson: String? = null
    lateinit var mResendMessageBean: MassMessageResult.MassMessageBean
    var mUserId = ""  //存备用的所有选中的患者id
    var mUserName = ""
    var mResendUserIds = "" //存重发以后才有的选中的患者

    override fun afterCreate(savedInstanceState: Bundle?) {
        titleView.setRightBackground(R.drawable.shape_eeeeee)
    }

    override fun getLayoutId(): Int = R.layout.activity_mass_message

    override fun initEvent() {
        if (intent.getBooleanExtra(isResend, false)) {  //从重新发送而来
            // Hides the title-bar history entry in resend mode.
            titleView.setRightVisibi(false)
            mResendMessageBean = intent.getParcelableExtra(resendContent)
            edit_msg_title.setText(mResendMessageBean.MSG_TITLE)
            et_input.setText(mResendMessageBean.MSG_CONTENT)
            moveSelection(et_input)
            // The count comes from splitting USER_NAME on commas, e.g. "A,B,C" shows 3 patients.
            tv_select_patient.text = "已选择${mResendMessageBean.USER_NAME?.split(",")?.size}个患者"
            tv_length.text = "${et_input.length()}/200"

            // The trailing comma matches the format onActivityResult builds, e.g. USER_ID "12,34"
            // becomes "12,34,". mUserId starts equal to it, so a resend can be sent without
            // reopening the picker.
            mResendUserIds = "${mResendMessageBean.USER_ID},"
            mUserId = mResendUserIds
            mUserName = "${mResendMessageBean.USER_NAME},"
        } else {  //新发
            et_input.hint = "请输入消息内容"
            tv_length.text = "0/200"
        }

        click(tv_clear) {
            et_input.setText("")
        }
        // LengthFilter caps the content at 200 characters, so the counter never passes 200/200.
        et_input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        et_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Also runs when tv_clear empties the field, resetting the counter to 0/200.
                tv_length.text = "${s.length}/200"
            }

        })

        click(ll_choose_patient) {
            startActivityForResult<ChoosePatientActivity>(200, ChoosePatientActivity.PUT_DATA_JSON to mListJson, ChoosePatientActivity.PUT_DATA_USER_ID to mResendUserIds)
        }
        click(tv_send_message) {
            // Checks run in order: title, then content, then patients. The first failure shows a
            // toast and stops the send.
            if (!validate(edit_msg_title)) {
                toast("请输入标题")
                return@click
            }
            if (!validate(et_input)) {
                toast("请输入内容")
                return@click
            }
            // Empty for a new message before any selection, or after the picker returns with
            // nothing selected.
            if (StringUtils.isEmpty(mUserId)) {
                toast("请选择患者")
                return@click
            }
            sendMessage()
        }
    }

    private fun sendMessage() {
        showLoading()
        val map = HashMap<String, String>()
        map["service"] = "consultService"
        map["method"] = "addMsg"
        // Both lists are comma-terminated strings built in initEvent or onActivityResult.
        // sendUserId and srcId both carry the current user's id.
        map["userId"] = StringUtils.commaSplit(mUserId)
        map["userName"] = StringUtils.commaSplit(mUserName)
        map["status"] = "C"
        map["type"] = "group"
        map["msgTitle"] = edit_msg_title.text.toString()
        map["msgContent"] = et_input.text.toString()
        map["sendUserId"] = "${getUser()?.USER_ID}"
        map["srcId"] = "${getUser()?.USER_ID}"
        map["srcType"] = "10"
        getData(map, BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>) {
                closeSoftInput()
                toast("发送成功")
                // RESULT_OK makes MassMessageHistoryActivity reload its list when this screen was
                // opened from there.
                setResult(Activity.RESULT_OK)
                back()
            }

            override fun onError(e: Throwable) {
            }

            override fun onError() {
            }
        })
    }

    override fun rightClick() {
        super.rightClick()
        startActivity<MassMessageHistoryActivity>()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK is handled as a picker result, and the selection state is rebuilt from
        // scratch.
        if (resultCode == Activity.RESULT_OK) {
            mListJson = data?.getStringExtra(ChoosePatientActivity.RESULT_KEY)
            Logger.d("listJson $mListJson")
            val mJsonList = Gson().fromJson<List<ChoosePatientListBean>>(mListJson, object : TypeToken<List<ChoosePatientListBean>>() {

            }.type)
            Logger.d("mJsonList ${mJsonList}")
            // Keyed by PATIENT_ID, so a patient found under several parent nodes counts once.
            // LinkedHashMap keeps the order in which patients were first seen.
            val mSelectJsonMap = LinkedHashMap<String, Any>()
            mUserId = ""
            mUserName = ""
            // Clearing the resend ids means later picker launches rely on mListJson alone.
            mResendUserIds = ""
            for (bean in mJsonList) {
                val mChildNodes = bean.childNode
                mChildNodes?.let {
                    for (bs in mChildNodes) {
                        if (bs.patient.isSelect) {
                            mSelectJsonMap["${bs.patient.PATIENT_ID}"] = bs.patient
                        }
                    }
                }

            }
            for (entry in mSelectJsonMap) {
                // Each selected patient adds its OP_USER_ID, not its PATIENT_ID, so two selections
                // yield "id1,id2,".
                mUserId += (entry.value as PatientRelResult.PatientRelBean).OP_USER_ID + ","
                mUserName += (entry.value as PatientRelResult.PatientRelBean).PATIENT_NAME + ","
            }
            // Shows the number of distinct patients kept in the map.
            tv_select_patient.text = "已选择${mSelectJsonMap.size}个患者"
        }
    }

    // Extra keys shared with MassMessageHistoryActivity, which starts this screen in resend mode.
    companion object {
        val isResend = "isResend"
        val resendContent = "CONTENT"
    }
}
