/*
 * Runs the login screen, which switches between four modes kept in mType: password login ("1"),
 * SMS-code login ("2"), password reset ("3") and registration ("4"). Each mode change goes through
 * loginType, which swaps the visible input panels and the text watchers that enable tv_login. The
 * tv_login click first validates input with checkPn, verCode and verLength. It then confirms the
 * SMS code through checkSmsCode before it calls login, setPsw or addAmsExpert. SMS sending is
 * gated by checkUserOn, then getDataInfo, which stores the validateId and runs a 60-second resend
 * countdown. All server calls are maps built by requestParam or login and sent through the
 * inherited getData.
 */
package com.yx.hospitalonline.ui.login

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SPUtils
import com.kongzue.dialog.v3.CustomDialog
import com.mob.MobSDK
import com.yx.fingerprintlib.fingerprint.FingerprintHelper
import com.yx.fingerprintlib.utils.FingerprintUtil
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.MainActivity
import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CheckUserResult
import com.yx.hospitalonline.bean.result.ExpertResult
import com.yx.hospitalonline.bean.result.SendValidateSmsResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.UserOrgListResult
import com.yx.hospitalonline.pharmacist.YSMainActivity
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.utils.CodeUtils
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.LoginUtil
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.gone
import com.yx.hospitalonline.utils.invisible
import com.yx.hospitalonline.utils.moveSelection
import com.yx.hospitalonline.utils.visible
import com.yx.hospitalonline.utils.startActivity
import com.yx.hospitalonline.utils.saveIsHNYX
import com.yx.hospitalonline.utils.clearName
import com.yx.hospitalonline.utils.clearCardID
import com.yx.hospitalonline.utils.saveUser
import com.yx.hospitalonline.utils.saveName
import com.yx.hospitalonline.utils.saveCardID
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.FingerprintDialog
import com.yx.hospitalonline.view.basepop.OrgSelectPopView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

    /**
     * Staff record used only by personVerify, which checks isInitialized first because nothing in
     * this class assigns it.
     */
    lateinit var mStaff: StaffInfoResult.StaffInfoBean

    //指纹登录
    private lateinit var fingerprintHelper: FingerprintHelper
    /**
     * Created in initFingerprint; the authentication callbacks read isShowing on it, so they
     * depend on initFingerprint having run.
     */
    lateinit var mFingerPrintDialog: FingerprintDialog

    /**
     * Becomes true on the first countdown tick after an SMS is sent; verCode refuses every
     * SMS-based action until then.
     */
    var mHasSend = false
    /**
     * Last successful send result; its validateId is what checkSmsCode submits. It stays null
     * until an SMS is sent, and checkSmsCode does nothing while it is null.
     */
    var mSendValidateSmsResult: SendValidateSmsResult? = null
    private var mSmsCodeTime: Date? = null

    /**
     * Number of successful SMS sends in this activity. From the third send on, the image-captcha
     * row is shown and verCode also checks the image code.
     */
    private var mCount = 0

    /**
     * Filled by checkUserOn for existing accounts; setPsw sends it as userId, so a reset depends
     * on the account check having run first.
     */
    private var mUserId: String? = null
    private var mUserUniqueId: String? = null
    /**
     * Whether the user has accepted the agreement. tv_login refuses to act while it is false. It
     * starts false and is set by the agreement dialog or the ll_ys toggle.
     */
    private var prppStatus = false

    private var showPsw = false
    private var mSmsCode = ""

    /**
     * Current screen mode, "1" to "4". Both checkPn and the tv_login handler branch on it, and
     * login sends logonPwd only when it is "1".
     */
    private var mType = "1"

    /**
     * Countdown subscription from getDataInfo. Its state tells the phone watcher whether
     * tv_verify_code may be re-enabled, and onDestroy disposes it.
     */
    private var mDisposable: Disposable? = null

    /**
     * Watchers that currently drive tv_login. They are kept so that loginType can detach them
     * before the next mode attaches its own.
     */
    private val mLoginWatchers = ArrayList<Pair<EditText, TextWatcher>>()

    /**
     * Built on first use in showOrgSelectPopView, so one popup instance is reused for every
     * multi-organisation login.
     */
    private val mOrgSelectPopView: OrgSelectPopView by lazy {
        OrgSelectPopView(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Wires every control on the screen. On first launch it shows a non-cancelable agreement
     * dialog, then sets the status bar, the agreement tips, the image captcha, the mode switches
     * and the input watchers.
     */
    override fun initEvent() {
        val spUtils = SPUtils.getInstance("login_data")
        val xy = spUtils.getBoolean("xy", false)
        if (!xy) {
            // Shown only while the "xy" flag in the "login_data" preferences is false. Accepting
            // stores the flag, so later launches skip the dialog, though prppStatus still starts
            // false and must be set by ticking ll_ys.
            CustomDialog.build(mActivity, R.layout.view_xy_layout) { dialog, view ->
                val ok = view.findViewById<TextView>(R.id.tv_ok)
                val cancel = view.findViewById<TextView>(R.id.tv_cancel)
                val ys = view.findViewById<TextView>(R.id.tv_ys)
                val xy = view.findViewById<TextView>(R.id.tv_xy)
                ok.setOnClickListener {
                    spUtils.put("xy", true)
                    prppStatus = true
                    iv_ys.setImageResource(R.drawable.ic_login_checked)
                    MobSDK.submitPolicyGrantResult(true)
                    (application as MyAppContext).init()
                    dialog.doDismiss()
                }
                // Declining does not close the screen at once. A second non-cancelable dialog asks
                // again, and only declining that one calls back().
                cancel.setOnClickListener {
                    dialog.doDismiss()
                    CustomDialog.build(mActivity, R.layout.view_xy2_layout) { dialog1, view ->
                        val ok = view.findViewById<TextView>(R.id.tv_ok)
                        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
                        ok.setOnClickListener {
                            spUtils.put("xy", true)
                            prppStatus = true
                            iv_ys.setImageResource(R.drawable.ic_login_checked)
                            MobSDK.submitPolicyGrantResult(true)
                            (application as MyAppContext).init()
                            dialog1.doDismiss()
                        }
                        cancel.setOnClickListener {
                            dialog1.doDismiss()
                            back()
                        }
                    }.setCancelable(false).show()
                }
                ys.setOnClickListener {
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "隐私权政策",
                        "https://docs.example/ystresource/text/user.html"
                    )
                }
                xy.setOnClickListener {
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "用户协议",
                        "https://docs.example/ystresource/text/doctor.html"
                    )
                }
            }.setCancelable(false).show()
        }
        // The mode-switch handlers below only set mType and delegate to loginType. Here iv_back
        // returns to password mode from the reset and register screens.
        mImmersionBar.statusBarColor(R.color.colorGreen).init()

        addTips()//添加协议

        //初始化验证码
        initIvCode()

        click(ll_login_by_code_title) {
            mType = "2"
            loginType()
        }

        click(ll_login_by_psw_title) {
            mType = "1"
            loginType()
        }

        click(iv_back) {
            mType = "1"
            loginType()
        }

        // Runs checks in order and stops at the first failure, each with its own toast. The order
        // is agreement, then required fields (checkPn), then SMS/captcha state (verCode), then a
        // server check of the SMS code. Only after that does the mode action run.
        click(tv_login) {
            if (!prppStatus) {
                toast("请仔细阅读并同意相关协议与政策")
                return@click
            }
            hideSoftKeyBoard()
            //检测账号和输入内容是否填写
            if (checkPn()) {
                // In mode "3" the length check runs inside the checkSmsCode callback, so the SMS
                // code is verified on the server before a too-short password is reported. Mode "4"
                // checks length before the server call.
                when (mType) {
                    "1" -> {
                        login()
                    }
                    "2" -> {
                        if (verCode()) {
                            checkSmsCode { login() }
                        }
                    }
                    "3" -> {
                        if (verCode()) {
                            checkSmsCode {
                                if (verLength(3)) {
                                    setPsw()
                                }
                            }
                        }
                    }
                    "4" -> {
                        if (verCode()) {
                            if (et_r_input_p1.verStr("请输入密码") && verLength(4)) {
                                checkSmsCode { addAmsExpert() }
                            }
                        }
                    }
                }
            }
        }

        //密码可见
        click(iv_show_status) {
            // Toggles the input type of et_input between hidden and visible password.
            // moveSelection is called after each change because changing inputType can reset the
            // caret.
            if (showPsw) {
                iv_show_status.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eye_off))
                et_input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                moveSelection(et_input)
            } else {
                iv_show_status.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_eye_on
                    )
                )
                et_input.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                moveSelection(et_input)
            }
            showPsw = !showPsw
        }

        click(tv_register) {
            mType = "4"
            loginType()
        }
        //获取短信验证码
        click(tv_verify_code) {
            // The account must be non-empty before checkUserOn runs. Only checkUserOn decides
            // whether an SMS is actually sent.
            val phone = et_phone.text.toString()
            if (phone.isEmpty()) {
                toast("请输入账号")
            } else {
                checkUserOn()//查询是否注册
            }
        }

        click(tv_forget) {
            mType = "3"
            loginType()
        }

        /**
         * 转换输入框状态
         */
        addTextChanged(et_phone, tv_verify_code, 11)
        // The phone watcher above enables tv_verify_code only at 11 or more characters. et_input
        // only needs to be non-empty to enable tv_login, and because its button is tv_login it
        // goes into mLoginWatchers.
        addTextChanged(et_input, tv_login, 0)

        // Ticking the box also reports policy consent to MobSDK. Unticking only resets the flag
        // and the icon; no revocation is sent.
        click(ll_ys) {
            prppStatus = !prppStatus
            if (prppStatus) {
                iv_ys.setImageResource(R.drawable.ic_login_checked)
                MobSDK.submitPolicyGrantResult(true)
            } else {
                iv_ys.setImageResource(R.drawable.ic_login_unchecked)
            }
        }
    }

    /**
     * Creates the fingerprint dialog, prepares the helper singleton with the application context
     * and registers the callbacks, then starts authentication through openFingerprintLogin.
     */
    private fun initFingerprint() {
        mFingerPrintDialog = FingerprintDialog(this)
        fingerprintHelper = FingerprintHelper.getInstance()
        fingerprintHelper.init(applicationContext)
        fingerprintHelper.setCallback(object : FingerprintHelper.SimpleAuthenticationCallback() {
            // On a match, login runs in mode "2" with the unique id saved by the fingerprint
            // library. Because mType is not "1", no password is sent in the organisation lookup.
            override fun onAuthenticationSucceeded(value: String?) {
                Log.e(
                    "FingerprintLogin",
                    "FingerprintLoginFragment->onAuthenticationSucceeded-> value:$value"
                )
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.dismiss()
                }
                mUserUniqueId = SPUtil.getInstance().getString("USER_UNIQUE_ID")
                mType = "2"
                login()
            }

            // A non-matching finger only updates the dialog text; authentication is not stopped,
            // so the user can try again.
            override fun onAuthenticationFail() {
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.setContentText("指纹不匹配")
                }
            }

            // An error ends the attempt: the dialog is closed, authentication is stopped and the
            // system error text is shown in a message dialog.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                Log.e(
                    "FingerprintLogin",
                    "HomeActivity->onAuthenticationError-> errorCode:$errorCode,errString:$errString"
                )
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.dismiss()
                }
                fingerprintHelper.stopAuthenticate()
                KYDialogUtils.showMessageDialog(this@LoginActivity, message = errString.toString())
                    .setOnOkButtonClickListener { dialog1, v ->
                        dialog1.doDismiss()
                        false
                    }
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                Log.e(
                    "FingerprintLogin",
                    "HomeActivity->onAuthenticationHelp-> helpCode:$helpCode,helpString:$helpString"
                )
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.setContentText(helpString.toString())
                }
            }
        })
        openFingerprintLogin()
    }


    /**
     * If the enrolled fingerprints changed, no key is generated and no authentication starts; the
     * change tip is shown instead. Otherwise the key is generated before authenticate is called,
     * and cancelling the dialog stops and closes authentication.
     */
    private fun openFingerprintLogin() {
        Log.e("FingerprintLogin", "openFingerprintLogin")
        if (FingerprintUtil.isLocalFingerprintInfoChange(applicationContext)) {
            showFingerprintChangeTipDialog()
            return
        }
        fingerprintHelper.generateKey()
        mFingerPrintDialog.setOnCancelButtonClickListener(object :
            FingerprintDialog.OnDialogCancelButtonClickListener {
            override fun onCancelClick(v: View) {
                fingerprintHelper.stopAuthenticate()
                fingerprintHelper.closeAuthenticate()
            }
        })
        mFingerPrintDialog.showPopupWindow()
        fingerprintHelper.setPurpose(1)
        fingerprintHelper.authenticate()
    }


    /**
     * Turns off the stored fingerprint-login flag and closes authentication, so fingerprint login
     * stays off until it is enabled again.
     */
    private fun showFingerprintChangeTipDialog() {
        SPUtil.getInstance().putBoolean("sp_had_open_fingerprint_login", false)
        fingerprintHelper.closeAuthenticate()
        val msg = getString(R.string.fingerprintChangeTip)

        KYDialogUtils.showMessageDialog(this, message = msg)
            .setOnOkButtonClickListener { dialog1, v ->
                dialog1.doDismiss()
                false
            }
    }

    /**
     * 初始化验证码
     */
    private fun initIvCode() {
        // Draws a new image captcha now and on every tap. verCode compares input against
        // CodeUtils.getCode(), so the check always uses the most recent image.
        iv_code.setImageBitmap(CodeUtils.getInstance().createBitmap())
        click(iv_code) {
            iv_code.setImageBitmap(CodeUtils.getInstance().createBitmap())
        }
    }

    /**
     * 添加监听
     */
    private fun addTextChanged(input: EditText, button: View, length: Int) {
        // Enables button from the length of input. When length is greater than 0 it needs at least
        // that many characters; when length is 0 it only needs one. For example, with 11 the phone
        // field stays disabled at 10 digits and enables at 11.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While the resend countdown is running, typing in the phone field must not
                // re-enable tv_verify_code, or the 60-second limit could be bypassed.
                if (button === tv_verify_code && mDisposable?.isDisposed == false) return
                val len = s?.length ?: 0
                button.isEnabled = if (length > 0) len >= length else len > 0
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        input.addTextChangedListener(watcher)
        // Only tv_login watchers are tracked, so the phone watcher stays attached for the
        // activity's lifetime while login watchers are swapped per mode.
        if (button === tv_login) mLoginWatchers.add(input to watcher)
    }

    private fun addTextChangedForSetPsw(et: EditText) {
        val watcher = object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enables confirmation only when both new-password fields are non-empty. Both
                // fields get this watcher, so typing in either one re-evaluates the pair.
                tv_login.isEnabled =
                    s!!.isNotEmpty()
                            && et_input_p1.text.toString().isNotEmpty()
                            && et_input_p2.text.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        et.addTextChangedListener(watcher)
        mLoginWatchers.add(et to watcher)
    }

    /**
     * 检查长度
     */
    fun verLength(type: Int): Boolean {
        // Trimmed length must be 6 to 16 characters: mode 3 checks both new-password fields and
        // mode 4 checks the registration password. Any other type passes. For example, "  abc12 "
        // trims to 5 and fails, 16 characters pass and 17 fail.
        if (type == 3) {
            when {
                et_input_p1.text.trim().length < 6 -> {
                    toast("请输入6-16位密码")
                    return false
                }
                et_input_p1.text.trim().length > 16 -> {
                    toast("请输入6-16位密码")
                    return false
                }
                et_input_p2.text.trim().length < 6 -> {
                    toast("请输入6-16位密码")
                    return false
                }
                et_input_p2.text.trim().length > 16 -> {
                    toast("请输入6-16位密码")
                    return false
                }
            }
        } else if (type == 4) {
            when {
                et_r_input_p1.text.trim().length < 6 -> {
                    toast("请输入6-16位密码")
                    return false
                }
                et_r_input_p1.text.trim().length > 16 -> {
                    toast("请输入6-16位密码")
                    return false
                }
            }
        }
        return true
    }

    /** Checks the typed SMS code with the server (checkValidateNum); onChecked runs once it matches. */
    private fun checkSmsCode(onChecked: () -> Unit) {
        // Uses request type "5" with the stored validateId and the typed code. Both error
        // callbacks are empty, so a failed check leaves the screen as it is and does not run the
        // mode action.
        mSendValidateSmsResult?.apply {
            getData(
                requestParam("5", this.validateId.toString(), getEditText(et_input_code)),
                BaseResult::class.java,
                object : HttpUtils.onNetworkListener {
                    override fun onSuccess(successResult: BaseResult<*>?) {
                        onChecked()
                    }

                    override fun onError() {
                    }

                    override fun onError(e: Throwable?) {
                    }
                }
            )
        }
    }

    /**
     * 判断验证码是否正确
     */
    private fun verCode(): Boolean {
        // Requires a prior SMS send. From the third send on (mCount >= 3), the image-captcha field
        // must also be non-empty and equal to the current CodeUtils code. For example, on the
        // first and second sends the image code is ignored.
        if (!mHasSend) {
            toast("请先获取验证码")
            return false
        }
        if (mCount >= 3 && et_input_iv_code.text.toString().isEmpty()) {
            toast("请输入图形验证码")
            return false
        } else if (mCount >= 3 && et_input_iv_code.text.toString() != CodeUtils.getInstance()
                .getCode()
        ) {
            toast("请输入正确的图形验证码")
            return false
        }
        return true
    }

    /**
     * 切换页面
     */
    private fun loginType() {
        // Old watchers are removed first; otherwise a field from the previous mode would keep
        // toggling tv_login. tv_login's enabled state is not recomputed here, only on the next
        // text change in a watched field.
        mLoginWatchers.forEach { it.first.removeTextChangedListener(it.second) }
        mLoginWatchers.clear()
        // Modes "3" and "4" show the code panel alongside their own password panel, so both need
        // an account, an SMS code and the countdown. Mode "2" enables tv_login at 6 code
        // characters.
        when (mType) {
            "1" -> {
                //登录页面
                ll_login_by_code.gone()
                ll_login_by_psw.visible()
                addTextChanged(et_input, tv_login, 0)
                iv_back.gone()
                tv_login.text = "登录"
                et_phone.hint = "请输入账号"
                ll_forget_psw.gone()
                ll_title.visible()
                ll_register_psw.gone()
                changeTitle(false)
            }
            "2" -> {
                ll_login_by_code.visible()
                ll_login_by_psw.gone()
                addTextChanged(et_input_code, tv_login, 6)
                iv_back.gone()
                changeTitle(true)
            }
            "3" -> {
                ll_forget_psw.visible()
                ll_login_by_psw.gone()
                ll_login_by_code.visible()
                ll_title.invisible()
                tv_login.text = "确认并登录"
                et_phone.hint = "请输入需要找回的账号"
                addTextChangedForSetPsw(et_input_p1)
                addTextChangedForSetPsw(et_input_p2)
                iv_back.visible()
            }
            "4" -> {
                ll_register_psw.visible()
                ll_login_by_psw.gone()
                ll_login_by_code.visible()
                addTextChanged(et_r_input_p1, tv_login, 0)
                iv_back.visible()
            }
        }

    }

    /**
     * 改变标题
     */
    private fun changeTitle(status: Boolean) {
        // true highlights the left title (code login) with its underline, and false highlights the
        // right one (password login). The two sides always get opposite color and weight.
        if (status) {
            v_line_left.visible()
            v_line_right.gone()
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.color999999))
            tv_left.typeface = Typeface.DEFAULT_BOLD
            tv_right.typeface = Typeface.DEFAULT
        } else {
            v_line_left.gone()
            v_line_right.visible()
            tv_left.setTextColor(ContextCompat.getColor(this, R.color.color999999))
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            tv_left.typeface = Typeface.DEFAULT
            tv_right.typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * 检测账号和验证码是否填写
     */
    private fun checkPn(): Boolean {
        // The account is required in every mode. Then mode 1 needs a password, modes 2 and 4 need
        // the SMS code, and mode 3 needs the code, both new passwords and a match. Any other mode
        // value passes once the account is filled.
        if (et_phone.verStr("请输入账号")) {
            when (mType) {
                "1" -> {
                    return et_input.verStr("请输入密码")
                }
                "2" -> {
                    return et_input_code.verStr("请输入验证码")
                }
                "3" -> {
                    return if (et_input_code.verStr("请输入验证码")) {
                        if (et_input_p1.verStr("请输入新密码")) {
                            if (et_input_p2.verStr("请再次输入新密码")) {
                                verPsw()
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                "4" -> {
                    return et_input_code.verStr("请输入验证码")
                }
            }
            // Reached only for an mType outside "1" to "4".
            return true
        } else {
            return false
        }
    }

    /**
     * 判断两次密码是是否一致
     */
    private fun verPsw(): Boolean {
        // Compares the raw texts without trimming, so a trailing space makes otherwise equal
        // passwords differ.
        return if (et_input_p1.text.toString() != et_input_p2.text.toString()) {
            toast("两次密码不一致，请重新输入")
            false
        } else true
    }

    /**
     * 判断输入框是否为空
     * 不为空返回true
     * @param toStr 提示文字
     */
    private fun EditText.verStr(toStr: String): Boolean {
        // Shows toStr and returns false when the field is empty; whitespace-only text counts as
        // filled.
        if (this.text.isEmpty()) {
            toast(toStr)
            return false
        }
        return true
    }

    /**
     * Turns two character ranges of the tips string into green, non-underlined links that open the
     * agreement and privacy pages. The fixed offsets assume the resource text keeps those words at
     * those positions.
     */
    private fun addTips() {
        val tips = resources.getString(R.string.string_login_tips)
        val spannableString = SpannableString(tips)

        val agreementColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen))
        val privacyColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorGreen))

        val agreementLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                SCWebViewActivity.startWebActivity(
                    mActivity,
                    "用户协议",
                    "https://docs.example/ystresource/text/doctor.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }

        val privacyLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                SCWebViewActivity.startWebActivity(
                    mActivity,
                    "隐私权政策",
                    "https://docs.example/ystresource/text/user.html"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }

        // Ranges are start-inclusive and end-exclusive: 7 to 13 covers indices 7 through 12, and
        // 14 to 21 covers 14 through 20.
        setSpan(spannableString, agreementColor, agreementLink, 7, 13)
        setSpan(spannableString, privacyColor, privacyLink, 14, 21)

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would not respond.
        tv_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_tips.text = spannableString
    }

    /**
     * Applies the color and the click handler to the same range so the visible link and the tap
     * target match.
     */
    private fun setSpan(
        spannableString: SpannableString,
        fc: ForegroundColorSpan,
        cs: ClickableSpan,
        start: Int,
        end: Int
    ) {
        spannableString.setSpan(fc, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(cs, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * 登录账号
     */
    fun login() {
        // Looks up the organisations for the account with userService.loginUserOrgList and
        // branches on the count: none shows a failure toast, several open a picker, and exactly
        // one goes straight to LoginUtil.login with that ORG_ID.
        showLoading()
        val map = HashMap<String, Any>()
        map["service"] = "userService"
        map["method"] = "loginUserOrgList"
        map["userTypeId"] = "3"
        map["appName"] = CommonConfig.REGWAYCODELOGGER
        map["logonAcct"] = et_phone.text.toString().trim()
        // Only password mode sends logonPwd. The SMS and fingerprint paths send just the account
        // and rely on their earlier checks.
        if (mType == "1") {
            map["logonPwd"] = et_input.text.toString().trim()
        }
        getData(map, UserOrgListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val orgList = (successResult as UserOrgListResult).data
                // An empty list is the only failure reported here; both error callbacks are empty.
                if (orgList.size == 0) {
                    toast("登录失败，用户不存在或密码错误")
                } else if (orgList.size > 1) {
                    showOrgSelectPopView(orgList)
                } else {
                    LoginUtil.login(
                        this@LoginActivity,
                        et_phone.text.toString().trim(),
                        et_input.text.toString().trim(),
                        mType,
                        mUserUniqueId,
                        orgList[0].ORG_ID.toString(),
                        LoginResultListener(this@LoginActivity)
                    )
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Rebinds the layout manager, adapter and item listener on every call, then loads orgList and
     * shows the popup. The chosen item's ORG_ID is passed to LoginUtil.login with
     * OrgSelectResultListener rather than LoginResultListener.
     */
    private fun showOrgSelectPopView(orgList: List<UserOrgListResult.OrgBean>) {
        val mRecyclerView: RecyclerView =
            mOrgSelectPopView.findViewById(R.id.view_recycler)
        val mLinearLayoutManager = LinearLayoutManager(mActivity)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.adapter = mOrgSelectPopView.mCommonRecyclerAdapter

        mOrgSelectPopView.mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as UserOrgListResult.OrgBean
            LoginUtil.login(
                this,
                et_phone.text.toString().trim(),
                et_input.text.toString().trim(),
                mType,
                mUserUniqueId,
                item.ORG_ID,
                OrgSelectResultListener(this)
            )
        }
        mOrgSelectPopView.setData(orgList)
        mOrgSelectPopView.showPopupWindow()
    }

    /**
     * Stores "false" for the IsHNYX flag and clears the stored name and card ID.
     */
    fun clearNameAndCardId() {
        saveIsHNYX("false")
        clearName()
        clearCardID()
    }

    /**
     * 发送验证码
     */
    private fun getDataInfo() {
        // Sends the SMS. On success it keeps the result for checkSmsCode, counts the send and
        // starts the countdown. Errors leave mCount and mHasSend unchanged.
        showLoading("正在发送验证码，请稍后")
        getData(requestParam("1"), SendValidateSmsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mSendValidateSmsResult = successResult as SendValidateSmsResult
                // The third successful send (mCount becomes 3) reveals the image-captcha row,
                // which matches verCode's mCount >= 3 rule.
                mCount++
                if (mCount >= 3) {
                    ll_ver_iv.visible()
                }
                // intervalRange emits 0 through 59, the first at once and then one per second, so
                // the button reads 60s down to 1s. After the last tick, completion re-enables it
                // as "重新发送".
                mDisposable = Flowable.intervalRange(
                    0,
                    60,
                    0,
                    1,
                    TimeUnit.SECONDS
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // mHasSend becomes true on the first tick, which happens immediately, so
                        // verCode accepts the code as soon as the countdown starts.
                        mHasSend = true
                        tv_verify_code.isEnabled = false
                        tv_verify_code.text = "${60 - it}s"
                    }
                    .doOnComplete {
                        tv_verify_code.isEnabled = true
                        tv_verify_code.text = "重新发送"
                    }
                    .subscribe()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 查询用户是否存在
     */
    private fun checkUserOn() {
        // Checks whether the account exists before any SMS is sent. Registration (mode 4) needs
        // the account to be new; every other mode needs it to exist and stores its ids for setPsw
        // and LoginUtil.login.
        getData(requestParam("2"), CheckUserResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                // A null userInfo means the account is not found. For example, in mode 4 with a
                // new number the SMS is sent; in mode 2 the same number only gets the "not
                // registered" toast.
                if ((successResult as CheckUserResult).userInfo == null) {
                    if (mType == "4") {
                        getDataInfo()
                    } else {
                        toast("该用户尚未注册")
                    }
                } else {
                    if (mType != "4") {
                        mUserUniqueId = successResult.userInfo.USER_UNIQUE_ID
                        mUserId = successResult.userInfo.USER_ID
                        getDataInfo()
                    } else {
                        toast("该用户已经注册")
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 设置密码并登录
     */
    fun setPsw() {
        // Resets the password with updateUser, sending mUserId and the second new-password field.
        // Login runs only after the server reports success.
        showLoading()
        getData(requestParam("3"), BaseResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                login()
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 注册并填写注册信息
     */
    private fun addAmsExpert() {
        // Creates the account from the phone and the registration password. It then opens
        // BaseInfoActivity with the returned user and expert ids so profile details can be filled
        // in; this screen stays open.
        getData(requestParam("4"), ExpertResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val result = successResult as ExpertResult
                startActivity<BaseInfoActivity>(
                    BaseInfoActivity.USER_ID to result.userId,
                    BaseInfoActivity.EXPERT_ID to result.expertId
                )
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * 获取请求数据
     * @param type 请求类型
     * @param validateId 验证码Id
     * @param validateNum 验证码
     */
    private fun requestParam(type: String, validateId: String = "", validateNum: String = ""): HashMap<String, Any> {
        // Builds the request map for each call type: "1" sends an SMS, "2" checks the account, "3"
        // updates the password, "4" registers and "5" checks the SMS code. validateId and
        // validateNum are read only by "5". An unknown type returns an empty map.
        val map = HashMap<String, Any>()
        when (type) {
            "1" -> {
                mSmsCode = ((Math.random() * 9 + 1) * 100000).toInt().toString()
                mSmsCodeTime = Date(System.currentTimeMillis())
                map["service"] = "smsService"
                map["method"] = "sendValidateSms"
                map["USERNAME"] = "YOUR_SMS_USERNAME"
                map["PASSWORD"] = "YOUR_SMS_PASSWORD"
                map["TELEPHONE"] = et_phone.text.toString()
                map["CONTENT"] = getString(R.string.string_phone_code)
            }
            "2" -> {
                map["service"] = "userService"
                map["method"] = "checkUserOn"
                map["logonAcct"] = et_phone.text.toString()
                map["userTypeId"] = "3"
            }
            "3" -> {
                map["service"] = "userService"
                map["method"] = "updateUser"
                map["userId"] = mUserId.toString()
                map["logonPwd"] = et_input_p2.text.toString()
            }
            "4" -> {
                map["service"] = "userService"
                map["method"] = "addAmsExpert"
                map["logonAcct"] = et_phone.text.toString()
                map["logonPwd"] = et_r_input_p1.text.toString()
                map["userTypeId"] = "3"
            }
            "5" -> {
                map["service"] = "smsService"
                map["method"] = "checkValidateNum"
                map["validateId"] = validateId
                map["num"] = validateNum
            }
        }
        return map
    }

    /**
     * Disposing stops the countdown so its callbacks no longer write to the views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends a face image with the staff name and ID card for identity verification. It does
     * nothing unless mStaff is set and stops with a toast when the ID card is empty.
     */
    private fun personVerify(base64Img: String?) {
        if (::mStaff.isInitialized) {
            if (StringUtils.isEmpty(mStaff.STAFF_ID_CARD)) {
                toast("身份证为空,请联系管理员")
                return
            }
            val map = HashMap<String, Any>()
            map["api"] = "baiduAipService"
            map["service"] = "cmsService"
            map["method"] = "personVerify"
            map["image"] = base64Img ?: ""
            map["name"] = mStaff.STAFF_NAME.toString()
            map["idcard"] = mStaff.STAFF_ID_CARD.toString()
            showLoading("实名认证中...")
            getData(map, BaseResult::class.java, false, object : HttpUtils.onNetworkListener {
                override fun onSuccess(successResult: BaseResult<*>?) {
                    dismissLoading()
                    if (successResult?.info != null) {
                        // info is read as a numeric score, and 80 or more counts as success. For
                        // example, "85.3" passes and "79.9" shows the failure toast; a null info
                        // shows nothing.
                        if (successResult.info.toDouble() >= 80) {
                            toast("认证成功")
                            saveUser(mStaff)
                            saveIsHNYX("true")
                            saveName(mStaff.STAFF_NAME.toString())
                            saveCardID(mStaff.STAFF_ID_CARD.toString())
                            val user = getUser()
                            if (user != null) {
                                // EXPERT_TYPE "4" goes to YSMainActivity and any other type to
                                // MainActivity. Both calls finish all other activities, and back()
                                // then closes this one.
                                if (user.EXPERT_TYPE == "4") {
                                    RxActivityTool.skipActivityAndFinishAll(mActivity, YSMainActivity::class.java)
                                } else {
                                    RxActivityTool.skipActivityAndFinishAll(mActivity, MainActivity::class.java)
                                }
                            }
                            back()
                        } else {
                            toast("认证失败！")
                        }
                    }
                }

                override fun onError() {
                    toast("认证失败！请重新认证")
                }

                override fun onError(e: Throwable?) {
                }

            })
        }
    }
}
