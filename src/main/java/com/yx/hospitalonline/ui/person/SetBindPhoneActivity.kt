/*
 * Lets a logged-in user move their login account to a new phone number, confirmed by an SMS code.
 * The intro text shows the current account after passing it through CommonUtils.phoneNumRS. Typing
 * enables the buttons. Tapping send-code checks the number's format and sends a type-1 request;
 * when it succeeds, a 60-second countdown runs on that button. Commit sends a type-2 request with
 * the code; when it succeeds, the stored user is cleared, IM is logged out and the app jumps to
 * the login screen. The countdown subscription is kept in mDisposable so that onDestroy can stop
 * it.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_bind_phone_layout.*
import java.util.concurrent.TimeUnit

class SetBindPhoneActivity : BaseActivity() {

    /**
     * Only the latest countdown is kept here. The button stays disabled while a countdown runs, so
     * a second one cannot start over it.
     */
    private var mDisposable: Disposable? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone_layout
    }

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initClick() {
        et_phone_num.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The send-code button is enabled only while the phone field has text. Whether the
                // number is valid is checked only when the button is tapped.
                tv_get_sms.isEnabled = s!!.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
        et_sms_code.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Commit is enabled only while the code field is non-empty. The code itself is
                // checked only by the server in the type-2 request.
                btn_commit.isEnabled = s!!.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
        tv_get_sms.click {
            // An invalid number only shows a toast, and no request is sent.
            if (CommonUtils.checkPhoneNum(et_phone_num.text.toString())) {
                getData()
            } else {
                toast("请输入正确的手机号")
            }
        }
        btn_commit.click {
            setPhoneNum()
        }
    }

    private fun initData() {
        // If no user is stored, the safe call yields null, and toString turns it into the text
        // "null" before it is masked.
        tv_tips.text = "您已使用${CommonUtils.phoneNumRS(getUser()?.LOGON_ACCT.toString())}，如需修改请重新验证，验证手机号码后，下次登录需使用新手机号码"
    }

    private fun getData() {
        getData(requestParam(1), BaseResult::class.java
                , object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable) {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                // intervalRange(0, 60, 0, 1, SECONDS) emits 0 through 59, the first one at once
                // and then one each second. The label therefore counts 60, 59, … down to 1. After
                // the last tick, completion re-enables the button for a resend.
                mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext { aLong ->
                            tv_get_sms.isEnabled = false
                            tv_get_sms.text = "剩余${60 - aLong} 秒"
                        }
                        .doOnComplete {
                            tv_get_sms.isEnabled = true
                            tv_get_sms.text = "重新发送"
                        }
                        .subscribe()
            }

            override fun onError() {
            }
        })
    }

    private fun setPhoneNum() {
        getData(requestParam(2), BaseResult::class.java
                , object : HttpUtils.onNetworkListener {
            override fun onError(e: Throwable) {
            }

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("修改绑定手机成功,请重新登录")
                // The local user and the IM session are cleared before the jump, because later
                // logins must use the new number.
                clearUser()
                IMManager.getInstance().IMLogOut()
                RxActivityTool.skipActivityAndFinishAll(mActivity,LoginActivity::class.java)
                back()
            }

            override fun onError() {
            }
        })
    }


    /**
     * Type 1 asks the server to send a code, and type 2 submits the code to update the account.
     * Any other type leaves out the method key. The phone is read from the field at call time, so
     * if it is edited after the code is sent, the edited number is what gets submitted.
     */
    private fun requestParam(type: Int): HashMap<String, Any> {
        val param = HashMap<String, Any>()
        param["service"] = "userService"
        param["userId"] = getUser()?.USER_ID.toString()
        param["phone"] = et_phone_num.text.toString()
        param["userTypeId"] = "3"
        when (type) {
            1 -> {
                param["method"] = "sendUpdateLogonAcctCode"
            }
            2 -> {
                param["method"] = "updateLogonAcct"
                param["code"] = et_sms_code.text.toString()
            }
        }
        return param
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so that it does not write to views after the activity is gone.
        mDisposable?.dispose()

    }
}
