/*
 * Verifies the logged-in user's phone number by SMS before opening SetPswActivity. initEvent shows
 * the account number, reads the VPPSW extra and wires the controls. Tapping the get-code text
 * sends request type "1", keeps the result and runs a 60-second countdown. Commit sends type "2"
 * with that result's validateId and the typed code. mSendValidateSmsResult links the two steps:
 * commit needs it set.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SendValidateSmsResult
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.startActivity
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_verify_phone_layout.*
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

class VerifyPhoneActivity : BaseActivity() {


    /**
     * Holds the VPPSW intent extra, which is passed unchanged to SetPswActivity once the code is
     * accepted.
     */
    var mVPPSW: String? = ""
    var mSmsCode = ""
    var mDisposable: Disposable? = null
    /**
     * Set only by a successful send request. While it is null, commit only shows a toast and sends
     * nothing.
     */
    var mSendValidateSmsResult: SendValidateSmsResult? = null

    companion object {
        const val VPPSW = "psw"
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_verify_phone_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun initEvent() {
        initData()
        initClick()
    }

    private fun initData() {
        // If getUser() returns null, toString on the null result shows the text "null".
        tv_phone_num.text = getUser()?.LOGON_ACCT.toString()
        mVPPSW = intent.getStringExtra(VPPSW)
    }

    private fun initClick() {
        et_sms_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Commit is enabled only while the field has text, so an empty code cannot be
                // submitted.
                btn_commit.isEnabled = s.isNotEmpty()
            }
        })
        tv_get_sms.click{
            requestData()
        }
        btn_commit.click{
            if(mSendValidateSmsResult==null){
                toast("请再次获取验证码")
            }else{
                // Sends the check with the stored validateId and the typed code. On success it
                // opens SetPswActivity with the same extra, then back() closes this screen. Both
                // error callbacks are empty, so a wrong code leaves the user here with no message.
                getData(requestParam("2", mSendValidateSmsResult?.validateId.toString(), getEditText(et_sms_code)), BaseResult::class.java,object :HttpUtils.onNetworkListener{
                    override fun onSuccess(successResult: BaseResult<*>) {
                        startActivity<SetPswActivity>(VPPSW to mVPPSW)
                        back()
                    }

                    override fun onError() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
            }

        }
    }

    private fun requestData() {
        getData(requestParam("1"), SendValidateSmsResult::class.java,object :HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                // The cast relies on getData building the result from the SendValidateSmsResult
                // class passed in.
                mSendValidateSmsResult = successResult as SendValidateSmsResult
                // Emits 0 through 59, one per second, starting at once, so the label counts 60
                // down to 1. The text is disabled during the countdown and re-enabled when it
                // completes.
                mDisposable=Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        tv_get_sms.isEnabled = false
                        tv_get_sms.text = "剩余${60 - it} 秒"
                    }
                    .doOnComplete {
                        tv_get_sms.isEnabled = true
                        tv_get_sms.text = "重新发送"
                    }.subscribe()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }

        })
    }

    // sendType "1" requests a new SMS code, "2" checks the entered code
    private fun requestParam(sendType: String, validateId: String = "", validateNum: String = ""): java.util.HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["service"] = "smsService"
        when (sendType) {
            "1" -> {
                // nextDouble is in [0,1), so *9+1 gives [1,10) and *100000 gives a six-digit
                // number from 100000 to 999999. For example, 0.5 gives 5.5 and then 550000.
                mSmsCode = ((SecureRandom().nextDouble() * 9 + 1) * 100000).toInt().toString()
                map["method"] = "sendValidateSms"
                map["USERNAME"] = "YOUR_SMS_USERNAME"
                map["PASSWORD"] = "YOUR_SMS_PASSWORD"
                map["TELEPHONE"] = getUser()?.LOGON_ACCT.toString()
                map["CONTENT"] = getString(R.string.string_phone_code)
                map["RE_SOURCE"] = "yst_doc_android"
            }
            "2" -> {
                map["method"] = "checkValidateNum"
                map["validateId"] = validateId
                map["num"] = validateNum
            }
        }
        return map
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown, so its callbacks no longer touch this screen's views
        // after destroy.
        mDisposable?.dispose()
    }

}
