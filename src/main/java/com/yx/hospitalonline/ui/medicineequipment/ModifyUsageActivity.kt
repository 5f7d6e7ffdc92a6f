/*
 * Lets the user edit the usage text of one cart entry and save it to the server. initEvent reads
 * the serialized entry and the patient id from the intent extras, fills the input and sets up a
 * counter limited to 30 characters. rightClick checks the input, writes the text into the entry,
 * and updateGDCartForApp sends an edit request whose success sets RESULT_OK and leaves the screen.
 * The back button asks for confirmation and then closes without saving. initEvent must run before
 * rightClick, because both lateinit fields are only assigned there.
 */
package com.yx.hospitalonline.ui.medicineequipment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView


import com.kongzue.dialog.v3.CustomDialog
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.info.GearIdBean
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.FindConsumablesByPagesResult
import com.yx.hospitalonline.bean.result.GDCartForAppResult
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.toJson
import com.yx.hospitalonline.utils.http.HttpUtils

class ModifyUsageActivity : BaseActivity() {

    /**
     * Entry being edited, taken from the DATA extra; rightClick overwrites its usage before
     * upload, so it holds the new text even if the request later fails.
     */
    lateinit var mData:GDCartForAppResult.GDCartBean
    /**
     * Sent unchanged as the patientId request parameter.
     */
    lateinit var mPatientId:String

    override fun onBackClick(view: View) {
        when(view.id){
            R.id.titleBackTv -> {
                // The confirm dialog says leaving now discards the edited usage; "退出" (exit) still
                // sets RESULT_OK before finishing, so the caller sees OK even though nothing was
                // saved, while "取消" (cancel) only dismisses.
                CustomDialog.show(this,
                    R.layout.view_dialog_search_patient_layout
                ) { dialog, v ->
                    val tvContent = v.findViewById<TextView>(R.id.tv_select_grade)
                    val tvTitle = v.findViewById<TextView>(R.id.tv_title)
                    val tvSure = v.findViewById<TextView>(R.id.tv_recommed)
                    val tvCancel = v.findViewById<TextView>(R.id.tv_not_recommed)
                    tvContent.text = "现在退出，编辑的使用方法将不会保存"
                    tvTitle.text = "提示"
                    tvSure.text = "退出"
                    tvCancel.text = "取消"
                    tvSure.click {
                        dialog.doDismiss()
                        setResult(RESULT_OK)
                        finish()
                    }
                    tvCancel.click {
                        dialog.doDismiss()
                    }
                }
            }
            // The right title button saves, through the same path as rightClick.
            R.id.titleRightTv -> {
                rightClick()
            }
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId() = R.layout.activity_modify_usage

    override fun initEvent() {
        // A missing extra or one of another type makes this cast throw.
        mData = intent.getSerializableExtra(DATA) as GDCartForAppResult.GDCartBean
        mPatientId = intent.getStringExtra(PATIENT_ID)
        // The literal string "null" counts as empty, like null or "", so usage "null" shows an
        // empty field and "0/30".
        if(mData.usage.isNullOrEmpty() || mData.usage == "null"){
            findViewById<EditText>(R.id.et_input).setText("")
            findViewById<TextView>(R.id.tv_length).text = "0/30"
        }else{
            findViewById<EditText>(R.id.et_input).setText(mData.usage)
            // Puts the cursor at the end; usage "口服" gives selection 2 and counter "2/30".
            mData.usage?.let { findViewById<EditText>(R.id.et_input).setSelection(it.length) }
            findViewById<TextView>(R.id.tv_length).text = "${mData.usage!!.length}/30"
        }
        // The limit 30 passed here matches the "/30" counter text set above.
        addTextChangedAndFilter(findViewById<EditText>(R.id.et_input),findViewById<TextView>(R.id.tv_length),30)
    }

    /**
     * 保存
     */
    override fun rightClick() {
        super.rightClick()
        // If validate rejects the field, a prompt asking for the usage is shown and no request is
        // sent.
        if(!validate(findViewById<EditText>(R.id.et_input))){
            toast("请输入使用方法")
            return
        }
        mData.usage =  findViewById<EditText>(R.id.et_input).text.toString()
        updateGDCartForApp(mData)
    }

    /**
     * Wraps the entry in a one-element gearIds list sent as JSON; every value goes through
     * toString, so a null field becomes "null", as does any user field when getUser returns null.
     */
    private fun updateGDCartForApp(item: GDCartForAppResult.GDCartBean) {
        val paramsTemp = HashMap<String, Any>()
        val gearIds = mutableListOf<GearIdBean>()
        var gearId = GearIdBean()
        gearId.gearId = item.itemsId.toString()
        gearId.specId = item.specId.toString()
        gearId.count = item.quanity.toString()
        gearId.usage = item.usage.toString()
        gearIds.add(gearId)
        paramsTemp["gearIds"] = gearIds.toJson()
        paramsTemp["service"] = "hosManagerService"
        paramsTemp["method"] = "qingyangaddOrUpdateGDCartForApp"
        paramsTemp["staffId"] = getUser()?.STAFF_ID.toString()
        paramsTemp["staffUserId"] = getUser()?.USER_ID.toString()
        paramsTemp["orgId"] = getUser()?.ORG_ID.toString()
        paramsTemp["patientId"] = mPatientId
        paramsTemp["function"] = "edit"
        // Success sets RESULT_OK and calls back(); both error callbacks do nothing, so the screen
        // stays open with the edited text.
        getData(
            paramsTemp,
            FindConsumablesByPagesResult::class.java,
            object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>) {
                    setResult(RESULT_OK)
                    back()
                }

                override fun onError() {

                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Extra keys a caller must use when starting this screen.
     */
    companion object{
        const val DATA = "data"
        const val PATIENT_ID = "patient_id"

    }

}
