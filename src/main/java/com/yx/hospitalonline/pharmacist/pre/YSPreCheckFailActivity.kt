/*
 * Collects a written reason from the pharmacist and submits it for the prescription whose id came
 * in the launching intent. startYSPreCheckActivity opens the screen for a result, afterCreate
 * reads the id, and initEvent wires the length counter and the commit button. The button calls
 * examPresInfo, which sends the request. Only a successful response sets RESULT_OK and closes the
 * screen. Both error callbacks are empty, so the user stays on the page.
 */
package com.yx.hospitalonline.pharmacist.pre

import android.app.Activity
import android.os.Bundle

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.PresResult
import com.yx.hospitalonline.utils.addTextChangedAndFilter
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.startActivityForResult
import com.yx.hospitalonline.utils.http.HttpUtils

import java.util.HashMap

import kotlinx.android.synthetic.main.ys_pre_check_fail_layout.*

class
YSPreCheckFailActivity : BaseActivity(){

    companion object{
        val PRE_ID_KEY = "PRE_ID_KEY"
        val YSPRE_REQUEST_CODE = 10001
        /**
         * Launches with YSPRE_REQUEST_CODE so the caller can match this result in its own result
         * handling.
         */
        fun startYSPreCheckActivity(context: BaseActivity,preId : String) {
            context. startActivityForResult<YSPreCheckFailActivity>(YSPRE_REQUEST_CODE,PRE_ID_KEY to preId)
        }
    }

    var mPreId = ""

    override fun getLayoutId(): Int {
        return R.layout.ys_pre_check_fail_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        // This runs before any commit is possible, so examPresInfo always sends the id the
        // launcher passed in.
        mPreId = intent.getStringExtra(PRE_ID_KEY)
        tv_length.text = "0/300"
    }

    override fun initEvent() {
        et_input.hint = "请填写审方不通过原因"
        // tv_length starts at "0/300" in afterCreate, and this helper keeps the counter tied to
        // the 300-character limit.
        et_input.addTextChangedAndFilter(tv_length,300)
        btn_commit.click {
            // An empty reason stops here with a toast, and no request is sent.
            if (!validate(et_input)){
                toast("请填写不通过原因")
                return@click
            }
            examPresInfo()
        }
    }

    private fun examPresInfo() {
        var map = HashMap<String, String>()
        map["service"] = "presService"
        map["method"] = "examPresInfo"
        map["presId"]= mPreId
        map["presStatus"]= "11"
        // getUser() is called again for each field. If it returns null, toString() on the null
        // result sends the text "null" instead of throwing.
        map["auditDocName"]= getUser()?.STAFF_NAME.toString()
        map["auditDocId"]= getUser()?.USER_ID.toString()
        map["auditResult"]= getEditText(et_input)
        map["orgId"]= getUser()?.ORG_ID.toString()
        map["depId"]= getUser()?.DEP_ID.toString()
        getData(
            map,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {

                override fun onError() {

                }

                override fun onSuccess(successResult: BaseResult<*>?) {
                    toast("已处理为审方不通过")
                    setResult(Activity.RESULT_OK)
                    back()
                }

                override fun onError(e: Throwable?) {

                }
            })
    }
}
