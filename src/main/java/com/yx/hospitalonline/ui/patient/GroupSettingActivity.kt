/*
 * An activity whose layout is activity_group_setting; it holds the selected patient group bean, a
 * relation id and a group id, and can request the staff user's patient groups. getGroup builds a
 * clinicService/getPatientGroup request for the current user, sorted ascending, and passes it to
 * getData, which is told to parse the reply as PatientGroupResult.
 */
package com.yx.hospitalonline.ui.patient

import android.os.Bundle

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PatientGroupResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils

class GroupSettingActivity : BaseActivity() {
    companion object{
        val GROUP_BEAN_KEY = "GROUP_BEAN_KEY"
        val REL_KEY = "REL_KEY"
    }

    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCurrentSelectItem : PatientGroupResult.PatientGroupBean
    //选中分组的所有信息
    var mRelId : String = ""
    //患者社交关系id
    var mGroupID : String = ""
    //分组id

    override fun initEvent() {
    }

    override fun rightClick() {
        super.rightClick()

    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    fun getGroup(){
        val map = HashMap<String, String>()
        map["service"] = "clinicService"
        map["method"] = "getPatientGroup"
        // With no user, the safe call yields null and toString() on null sends the literal text
        // "null", not an empty id.
        map["staffUserId"] = getUser()?.USER_ID.toString()
        map["ORDER_BY_DESC"] = "ASC"
        map["ORDER_BY_MENU"] = "ORDERR_NO"
        getData(map,PatientGroupResult::class.java,object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>?) {
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_setting
    }
}
