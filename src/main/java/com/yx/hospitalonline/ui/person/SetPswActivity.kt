/*
 * Sets or changes the six-step pay-password flow through an InputCodeView, using the tip text as
 * the current step. When the PSW extra holds an old password, the user must first re-enter it, and
 * that check happens locally against the extra. The user then enters a new password, which is
 * stored in mTempPsw, and confirms it. A matching confirmation sends setPayPwd, which includes
 * oldPwd only when an old password was supplied.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.InputCodeView
import kotlinx.android.synthetic.main.activity_set_psw_layout.*

class SetPswActivity : BaseActivity(), InputCodeView.OnInputListener {


    // Built in code and added to ll_code_view, with this activity as its listener.
    var inputCodeView: InputCodeView? = null
    // An absent or empty value means first-time setup instead of a change.
    var mPsw: String? = ""
    var mTempPsw: String? = ""

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_psw_layout
    }

    override fun initEvent() {
        initData()
        initClick()
    }


    private fun initData() {
        inputCodeView = InputCodeView(mActivity)
        ll_code_view.addView(inputCodeView)
        inputCodeView?.setOnInputListener(this)
        mPsw = intent.getStringExtra(PSW)
        // The tip set here also serves as the starting state that onSuccess switches on.
        if (mPsw.isNullOrEmpty()) {
            tv_tips.text = "设置支付密码 用于使用余额提现"
        } else {
            tv_tips.text = "请输入原支付密码"
        }
        inputCodeView?.showSoftInput()
    }

    private fun initClick() {
    }


    override fun onInput() {
    }

    override fun onSuccess(codes: String?) {
        // The branches match on the tip text itself, so each literal here must equal the one set
        // elsewhere. Change trace: the old password matches, the setup tip is shown, the new entry
        // goes into mTempPsw, the confirm tip is shown, and an equal confirmation sends the
        // request.
        when (tv_tips.text) {
            "设置支付密码 用于使用余额提现" -> {
                mTempPsw = codes
                tv_tips.text = "请再一次确认支付密码"
                inputCodeView?.showEmptyCode()
            }
            "请输入原支付密码" -> {
                if (mPsw == codes) {
                    tv_tips.text = "设置支付密码 用于使用余额提现"
                    inputCodeView?.showEmptyCode()
                } else {
                    // The tip stays on the old-password step, so the next entry is checked again.
                    toast("密码错误，请重试")
                }
            }
            "请再一次确认支付密码" -> {
                if (mTempPsw == codes) {
                    getData(codes)
                } else {
                    toast("两次密码不一致，请重新输入")
                    inputCodeView?.showEmptyCode()
                    // A mismatch restarts at first entry, and the next input overwrites mTempPsw.
                    tv_tips.text = "设置支付密码 用于使用余额提现"
                }
            }
        }
    }


    private fun getData(codes: String?) {
        getData(requestParam(codes), BaseResult::class.java
                , object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable) {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("支付密码设置成功")
                back()
            }

            override fun onError() {
            }
        })
    }

    private fun requestParam(codes: String?): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param["service"] = "accountService"
        param["method"] = "setPayPwd"
        param["userId"] = getUser()?.USER_ID.toString()
        // A null code turns into the text "null" through toString.
        param["payPwd"] = codes.toString()
        if (!mPsw.isNullOrEmpty())
            // oldPwd is sent only when changing an existing password.
            param["oldPwd"] = mPsw.toString()
        return param
    }

    companion object {
        const val PSW: String = "psw"
    }
}
