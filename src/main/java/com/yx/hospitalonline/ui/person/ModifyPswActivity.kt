/*
 * Changes the login password in two server calls. A watcher enables the commit button only while
 * the new-password field has text. On commit, the new password's trimmed length must be 6 to 16.
 * Then verifyPwd checks the old password, and only its success triggers setPsw. When the update
 * succeeds, the local user is cleared, IM is logged out and every activity is replaced by the
 * login screen.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_modify_psw_layout.*

class ModifyPswActivity : BaseActivity() {
    override fun initEvent() {
        et_new.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Swaps both the drawable and the enabled flag, so an empty field gives a grey,
                // disabled button.
                if (s!!.isNotEmpty()) {
                    btn_commit.background = ContextCompat.getDrawable(mActivity, R.drawable.selector_green_button)
                    btn_commit.isEnabled = true
                } else {
                    btn_commit.background = ContextCompat.getDrawable(mActivity, R.drawable.shape_eeeeee)
                    btn_commit.isEnabled = false
                }
            }

        })

        btn_commit.click {
            // Lengths are measured after trimming, e.g. "abcde" (5) is rejected and a 16-character
            // entry passes; requestParam still sends the untrimmed text.
            if (et_new.text.trim().length > 16 ||
                    et_new.text.trim().length < 6) {
                toast("请输入6-16位新密码")
                return@click
            }
            verifyPwd()
        }
    }

    /**
     * 验证旧密码是否正确
     */
    private fun verifyPwd() {
        // Request type 2 verifies the old password; the empty error callbacks mean a failed check
        // never reaches setPsw.
        getData(requestParam(2), BaseResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                setPsw()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    private fun setPsw() {
        // Request type 1 writes the new password for the current USER_ID.
        getData(requestParam(1), BaseResult::class.java, object : HttpUtils.onNetworkListener {

            override fun onSuccess(successResult: BaseResult<*>) {
                toast("密码修改成功,请重新登录")
                // The stored user is cleared and IM is logged out before the login screen is
                // opened, so no session data carries over.
                clearUser()
                IMManager.getInstance().IMLogOut()
                RxActivityTool.skipActivityAndFinishAll(mActivity, LoginActivity::class.java)
                back()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable) {
            }
        })
    }

    // The type picks the method and its fields; any other value sends only the service name.
    private fun requestParam(type: Int) = HashMap<String, Any?>().apply {
        put("service", "userService")
        if (type == 1) {
            put("method", "updateUser")
            put("userId", getUser()?.USER_ID.toString())
            put("logonPwd", et_new.text.toString())
        } else if (type == 2) {
            put("method", "verifyPwd")
            put("logonAcct", getUser()?.LOGON_ACCT.toString())
            put("logonPwd", et_old.text.toString())
            put("userTypeId", "3")
        }
    }

    override fun getLayoutId() = R.layout.activity_modify_psw_layout

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

}
