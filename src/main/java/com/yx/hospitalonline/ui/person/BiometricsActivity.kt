/*
 * The screen first sets up the helper, the dialog and the switch, then listens for switch changes.
 * Turning the switch on installs a result callback, prepares the key, shows the dialog and starts
 * authentication, in that order. Every way the attempt can end without success resets the switch
 * from the stored flag instead of forcing it off. onDestroy stops any scan still running.
 */
package com.yx.hospitalonline.ui.person

import android.os.Bundle
import android.security.keystore.KeyProperties
import android.view.View
import com.yx.fingerprintlib.fingerprint.FingerprintHelper
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.view.FingerprintDialog
import com.yx.hospitalonline.view.switchbutton.SwitchButton

/**
 * 页面：生物识别验证设置 (opened from SettingActivity). The switch shows whether fingerprint login
 * is on ("sp_had_open_fingerprint_login"). Switching it on asks for a matching finger, as the
 * login screens do (FingerprintHelper with PURPOSE_ENCRYPT, which turns fingerprint login on when
 * the finger matches); a failed or cancelled attempt puts the switch back. Switching it off
 * forgets the fingerprint login (closeAuthenticate).
 */
class BiometricsActivity : BaseActivity() {

    private lateinit var mSwitch: SwitchButton
    private lateinit var mFingerprintDialog: FingerprintDialog
    private val mFingerprintHelper: FingerprintHelper by lazy { FingerprintHelper.getInstance() }

    override fun getLayoutId(): Int {
        return R.layout.activity_biometrics_layout
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        initTitleBar("生物识别验证设置")
        mFingerprintHelper.init(applicationContext)
        mFingerprintDialog = FingerprintDialog(this)
        mSwitch = findViewById(R.id.sb_fingerprint)
        // The switch is set from the stored flag without firing the listener, so opening the
        // screen starts no fingerprint check.
        mSwitch.setCheckedNoEvent(isFingerprintLoginOpen())
    }

    override fun initEvent() {
        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                openFingerprintLogin()
            } else {
                mFingerprintHelper.closeAuthenticate()
                toast("已关闭指纹登录")
            }
        }
    }

    private fun isFingerprintLoginOpen(): Boolean {
        return SPUtil.getInstance().getBoolean(FingerprintHelper.SP_HAD_OPEN_FINGERPRINT_LOGIN)
    }

    private fun openFingerprintLogin() {
        // The callback must be in place before authenticate, as it is where the results arrive.
        mFingerprintHelper.setCallback(object : FingerprintHelper.SimpleAuthenticationCallback() {
            override fun onAuthenticationSucceeded(value: String?) {
                if (mFingerprintDialog.isShowing) {
                    mFingerprintDialog.dismiss()
                }
                toast("已开启指纹登录")
            }

            // A wrong finger only changes the dialog text; the dialog stays open for another try.
            override fun onAuthenticationFail() {
                if (mFingerprintDialog.isShowing) {
                    mFingerprintDialog.setContentText("指纹不匹配")
                }
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                if (mFingerprintDialog.isShowing) {
                    mFingerprintDialog.dismiss()
                }
                // The switch is re-read from the stored flag, which an attempt that did not
                // succeed leaves unchanged.
                mSwitch.setCheckedNoEvent(isFingerprintLoginOpen())
                toast(errString?.toString() ?: "指纹验证失败")
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                if (mFingerprintDialog.isShowing && helpString != null) {
                    mFingerprintDialog.setContentText(helpString.toString())
                }
            }
        })
        // The key is prepared before authentication starts below.
        mFingerprintHelper.generateKey()
        mFingerprintDialog.setOnCancelButtonClickListener(object :
            FingerprintDialog.OnDialogCancelButtonClickListener {
            override fun onCancelClick(v: View) {
                // Cancelling stops the scan first, so no late result comes in after the switch is
                // reset.
                mFingerprintHelper.stopAuthenticate()
                mSwitch.setCheckedNoEvent(isFingerprintLoginOpen())
            }
        })
        mFingerprintDialog.showPopupWindow()
        mFingerprintHelper.setPurpose(KeyProperties.PURPOSE_ENCRYPT)
        mFingerprintHelper.authenticate()
    }

    override fun onDestroy() {
        // Stops a scan still running when the screen closes.
        mFingerprintHelper.stopAuthenticate()
        super.onDestroy()
    }
}
