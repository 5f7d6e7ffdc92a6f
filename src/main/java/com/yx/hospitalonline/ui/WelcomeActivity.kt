/*
 * Startup screen that decides where the user goes next. afterCreate points the CA SDK at its
 * public environment. initEvent reads the saved user: with no user, or one without USER_ID, it
 * opens the full login screen or the second-login screen, depending on whether an account was
 * remembered. Otherwise it logs in again by USER_UNIQUE_ID and, on success, opens the pharmacist
 * home or the main home according to EXPERT_TYPE. Every path that leaves this screen starts the
 * next activity and then calls back(); a network error instead keeps the screen open behind a
 * dialog.
 */
package com.yx.hospitalonline.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.values.EnvType

import com.mob.MobSDK
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.MainActivity
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.pharmacist.YSMainActivity
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.ui.login.LoginTwiceActivity
import com.yx.hospitalonline.utils.LoginUtil
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.getUser

class WelcomeActivity : BaseActivity() {
    override fun afterCreate(savedInstanceState: Bundle?) {
        initCa()
    }

    override fun initEvent() {
        //判断用户是否登陆过
        val userInfo = getUser()
        // A saved user whose USER_ID is empty counts as not logged in.
        if (userInfo == null || StringUtils.isEmpty(userInfo.USER_ID)) {
            //记住了账号则进入二次登录
            if (TextUtils.isEmpty(SPUtil.getInstance().getString("USER_ACCOUNT"))) {
                startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }else {
                startActivity(Intent(this, LoginTwiceActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            back()
        } else {
            // The policy grant is reported to MobSDK only on this path, where a saved user exists.
            MobSDK.submitPolicyGrantResult(true)
            showLoading()
            // The empty strings and "2" are passed as they stand; USER_UNIQUE_ID from the saved
            // user is the only user-specific value sent.
            LoginUtil.login(
                this,
                "",
                "",
                "2",userInfo.USER_UNIQUE_ID,"",object :LoginUtil.onListener{
                    override fun onSuccess(staff: StaffInfoResult.StaffInfoBean) {
                        dismissLoading()
                        // The branch reads EXPERT_TYPE from the saved userInfo, not from the
                        // returned staff. "4" opens YSMainActivity, and any other value opens
                        // MainActivity.
                        if (userInfo.EXPERT_TYPE.equals("4")) {
                            //药师端
                            startActivity(Intent(this@WelcomeActivity, YSMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

                        } else {
                            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        back()
                    }

                    override fun onError(type: LoginUtil.ERROR_TYPE) {
                        dismissLoading()
                        // ERROR_DOC and ERROR_NO_RE both clear the saved user and go to the full
                        // LoginActivity, not the second-login screen. ERROR_NET stays here with a
                        // dialog. Any other type only dismisses the loading view.
                        when (type) {
                            LoginUtil.ERROR_TYPE.ERROR_DOC -> {
                                clearUser()
                                startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                back()
                            }
                            LoginUtil.ERROR_TYPE.ERROR_NET -> {
                                showNetMessageDialog("")
                            }
                            LoginUtil.ERROR_TYPE.ERROR_NO_RE -> {
                                clearUser()
                                startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                back()
                                toast("当前账号异常！")
                            }
                            else -> {
                            }
                        }
                    }


                })
        }
    }

    /**
     * 初始化ca
     */
    private fun initCa() {
        // Selects the CA SDK's public server environment.
        BJCASDK.getInstance().setServerUrl(EnvType.PUBLIC)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_layout_welcome
    }
}
