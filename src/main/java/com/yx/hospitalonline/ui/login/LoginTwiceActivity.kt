/*
 * Runs the returning-user login screen, which shows the saved account and avatar and then logs in
 * by password, fingerprint or SMS code according to mType. mType starts at "2", is set to "1" when
 * getIsHNYX() returns "false", and is changed by the popup menu. The login button reads mType.
 * Password entry, a matched fingerprint and a server-confirmed SMS code each reach login(), which
 * asks the server for the account's organisations. On zero organisations it reports failure, on
 * several it opens a picker, and on one it calls LoginUtil.login directly. The agreement flag
 * prppStatus must be set before the button does anything, and the SMS path needs requestData() to
 * succeed before the code check can run.
 */
package com.yx.hospitalonline.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.security.keystore.KeyProperties
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mob.MobSDK
import com.yx.fingerprintlib.fingerprint.FingerprintHelper
import com.yx.fingerprintlib.utils.FingerprintUtil
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.MainActivity
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.SendValidateSmsResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.UserOrgListResult
import com.yx.hospitalonline.pharmacist.YSMainActivity
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.person.AuthenticationStep2Activity
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.LoginUtil
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.StringUtils
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.getCardID
import com.yx.hospitalonline.utils.getIsHNYX
import com.yx.hospitalonline.utils.getName
import com.yx.hospitalonline.utils.load
import com.yx.hospitalonline.utils.saveCardID
import com.yx.hospitalonline.utils.saveName
import com.yx.hospitalonline.utils.saveUser
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.view.FingerprintDialog
import com.yx.hospitalonline.view.basepop.CommonBtnPopView
import com.yx.hospitalonline.view.basepop.OrgSelectPopView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login_twice.*

import razerdp.util.SimpleAnimationUtils

class LoginTwiceActivity : BaseActivity() {
    /**
     * Assigned only in initFingerprint(), so openFingerprintLogin(), its cancel listener and
     * showFingerprintChangeTipDialog() are reached only after that assignment.
     */
    private lateinit var fingerprintHelper: FingerprintHelper
    /**
     * Holds the 60-second SMS countdown subscription; onDestroy disposes it so ticks stop touching
     * this activity's views once it is gone.
     */
    private var mDisposable: Disposable? = null

    /**
     * Rebuilt on every face/fingerprint login press in initFingerprint(), so each attempt gets a
     * fresh dialog.
     */
    lateinit var mFingerPrintDialog: FingerprintDialog

    /**
     * True while the SMS countdown is running and false again when it completes, so verCode()
     * rejects a code once the 60 seconds have passed.
     */
    var mHasSend = false

    /**
     * Response of the last send request; its validateId is what checkValidateNum is given along
     * with the typed code.
     */
    var mSendValidateSmsResult: SendValidateSmsResult? = null

    private var mSmsCodeTime: Date? = null

    /**
     * Mutable copy of the login_pop string array, filled once in initEvent and handed to the "more
     * login types" popup.
     */
    private val mData = mutableListOf<String>()

    /**
     * Regenerated each time requestParam("1") builds a send request.
     */
    private var mSmsCode = ""

    //1 账号密码登录，2 刷脸登录，3 手机验证码登录
    private var mType = "2"

    /**
     * Order matters here: the tips and account header are drawn first, the menu items are copied
     * (which first touches the lazy mList), then the starting mode is chosen before any click
     * listener is attached.
     */
    @SuppressLint("StringFormatMatches")
    override fun initEvent() {

        addTips()
        initAccountInfo()

        mList.forEach {
            mData.add(it)
        }



        // Only the exact value "false" switches to password mode; any other value keeps the
        // default mode "2" with the layout.
        when (getIsHNYX()) {
            "false" -> {
                mType = "1"
                btn_login.text = "登录"
                tv_more_login_type.text = "更多登录方式"
                rl_mid.visibility = View.INVISIBLE
                rl_mid2.visibility = View.VISIBLE
            }
        }


        btn_login.click {

            // Every mode is blocked until the agreement checkbox has been ticked.
            if (!prppStatus) {
                toast("请仔细阅读并同意相关协议与政策")
                return@click
            }

            hideSoftKeyBoard()
            when (mType) {

                "1" -> {
                    // Only emptiness is checked, after trimming; the trimmed text itself is what
                    // login() sends as logonPwd.
                    if (et_input.text.toString().trim().isEmpty()) {
                        toast("请输入密码")
                    } else {
                        login()
                    }
                }
                // Biometric login: the fingerprint dialog, then login() with the stored
                // USER_UNIQUE_ID once a finger matches.
                "2" -> {
                    initFingerprint()
                }
                "3" -> {
                    // verCode() guards against a missing send or an empty box; the server then
                    // checks the typed code against validateId, and login() runs only on success.
                    if (verCode()) {
                        if (mSendValidateSmsResult == null) {
                            toast("请重新获取验证码")
                        } else {
                            getData(
                                requestParam("2", mSendValidateSmsResult?.validateId.toString(), getEditText(et_input_code)),
                                BaseResult::class.java,
                                object : HttpUtils.onNetworkListener {
                                    override fun onSuccess(successResult: BaseResult<*>?) {
                                        login()
                                    }

                                    override fun onError() {

                                    }

                                    override fun onError(e: Throwable?) {

                                    }

                                })
                        }
                    }
                }
            }
        }

        tv_more_login_type.click {

            // "true" and any unknown value open the full LoginActivity; only "false" shows the
            // bottom popup of alternative login types.
            when (getIsHNYX()) {
                "true" -> {
                    startActivity(Intent(this@LoginTwiceActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                "false" -> {
                    hideSoftKeyBoard()
                    mPopView.setPopupGravity(Gravity.BOTTOM)
                    mPopView.setShowAnimation(SimpleAnimationUtils.getDefaultAlphaAnimation(true))
                    mPopView.addData(mData)
                    mPopView.showPopupWindow()
                }
                else -> {
                    startActivity(Intent(this@LoginTwiceActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }

        // Items are matched by their displayed text, so these labels must equal the login_pop
        // entries exactly; an unmatched label just closes the popup.
        mPopView.setPopItemClick { adapter, _, position ->

            mPopView.dismiss()

            when (adapter.getItem(position) as String) {
                "手机验证码登录" -> {
                    // SMS mode: rl_mid is visible only in mode 3 and rl_mid2 only in mode 1.
                    mType = "3"

                    btn_login.text = "登录"
                    rl_mid.visibility = View.VISIBLE
                    rl_mid2.visibility = View.GONE

                }
                "账号密码登录" -> {
                    mType = "1"

                    btn_login.text = "登录"
                    rl_mid.visibility = View.INVISIBLE
                    rl_mid2.visibility = View.VISIBLE


                }
                "刷脸登录" -> {
                    // Face mode hides both input areas; pressing the renamed button starts
                    // fingerprint authentication.
                    mType = "2"

                    btn_login.text = "刷脸登录"
                    rl_mid.visibility = View.INVISIBLE
                    rl_mid2.visibility = View.GONE
                }


                "切换其他注册账号" -> {
                    startActivity(Intent(this@LoginTwiceActivity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }

        tv_verify_code.click {
            // The countdown disables this view while running, so it cannot be pressed again until
            // the 60 seconds end.
            requestData()
        }


        // Each tap flips the flag; only ticking reports a grant to MobSDK, and unticking reports
        // nothing.
        cb_ys.click {
            prppStatus = !prppStatus
            if (prppStatus) {
                cb_ys.setImageResource(R.drawable.ic_login_checked)
                MobSDK.submitPolicyGrantResult(true)
            } else {
                cb_ys.setImageResource(R.drawable.ic_login_unchecked)
            }
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no countdown tick runs against views that are being
        // torn down.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_twice
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun personVerify(base64Img: String?) {
        val params = HashMap<String, Any>()
        params["api"] = "baiduAipService"
        params["service"] = "cmsService"
        params["method"] = "personVerify"
        params["image"] = base64Img ?: ""
        params["name"] = getName().toString()
        params["idcard"] = getCardID().toString()
        showLoading("实名认证中...")
        getData(params, BaseResult::class.java, false, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                dismissLoading()
                successResult?.info?.apply {
                    if (toDouble() >= 80) {
                        toast("认证成功")
                        login()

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

    /**
     * The account comes from SPUtil and is shown through StringUtils.getReplaceStartPhone rather
     * than raw; the avatar URL is loaded into civ_header.
     */
    private fun initAccountInfo() {
        val account = SPUtil.getInstance().getString("USER_ACCOUNT")
        val headUrl = SPUtil.getInstance().getString("USER_ICON")

        tv_login_account.text = StringUtils.getReplaceStartPhone(account)
        civ_header.load(headUrl)
    }

    /**
     * Each call re-inits the shared helper and replaces its callback before opening
     * authentication, so callbacks always refer to the current dialog.
     */
    private fun initFingerprint() {
        mFingerPrintDialog = FingerprintDialog(this)
        fingerprintHelper = FingerprintHelper.getInstance()
        fingerprintHelper.init(applicationContext)
        fingerprintHelper.setCallback(object : FingerprintHelper.SimpleAuthenticationCallback() {
            override fun onAuthenticationSucceeded(value: String?) {
                Log.e("devlog", "FingerprintLoginFragment->onAuthenticationSucceeded-> value:$value")
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.dismiss()
                }
                // Resetting mType to "2" makes login() omit logonPwd and pass "2" on to LoginUtil.
                mType = "2"
                login()
            }

            // A non-matching finger keeps the dialog open with a message, so the user can try
            // again without restarting.
            override fun onAuthenticationFail() {
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.setContentText("指纹不匹配")
                }
            }

            // Errors end the attempt: the dialog closes, scanning stops and the system error text
            // is shown in a message dialog.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                Log.e(
                    "devlog",
                    "HomeActivity->onAuthenticationError-> errorCode:$errorCode,errString:$errString"
                )
                if (mFingerPrintDialog.isShowing) {
                    mFingerPrintDialog.dismiss()
                }
                fingerprintHelper.stopAuthenticate()
                KYDialogUtils.showMessageDialog(this@LoginTwiceActivity, null, errString.toString(), null)
                    .setOnOkButtonClickListener { dialog, v ->
                        dialog.doDismiss()
                        return@setOnOkButtonClickListener false
                    }
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                Log.e(
                    "devlog",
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
     * 开启指纹识别
     */
    private fun openFingerprintLogin() {
        Log.e("devlog", "openFingerprintLogin")
        val localFingerprintInfoChange =
            FingerprintUtil.isLocalFingerprintInfoChange(applicationContext)
        if (localFingerprintInfoChange) {
            showFingerprintChangeTipDialog()
            return
        }

        fingerprintHelper.generateKey() //新生成key

        mFingerPrintDialog.setOnCancelButtonClickListener(object :
            FingerprintDialog.OnDialogCancelButtonClickListener {
            override fun onCancelClick(v: View) {

                // Cancelling both stops the running scan and closes the helper, so a later press
                // starts from initFingerprint() again.
                fingerprintHelper.stopAuthenticate()
                fingerprintHelper.closeAuthenticate()
            }
        })
        mFingerPrintDialog.showPopupWindow()
        fingerprintHelper.setPurpose(KeyProperties.PURPOSE_ENCRYPT)
        fingerprintHelper.authenticate()
    }

    /**
     * 指纹信息有变化时关闭指纹登录并弹出提示
     */
    private fun showFingerprintChangeTipDialog() {
        // Clears the saved "fingerprint login opened" flag and closes the helper, so the user is
        // told why fingerprint login stopped.
        SPUtil.getInstance().putBoolean("sp_had_open_fingerprint_login", false)
        fingerprintHelper.closeAuthenticate()
        KYDialogUtils
            .showMessageDialog(this, null, getString(R.string.fingerprintChangeTip), null)
            .setOnOkButtonClickListener { dialog, v ->
                dialog.doDismiss()
                return@setOnOkButtonClickListener false
            }
    }

    /**
     * Builds the agreement line from string_login_tips with two green, non-underlined clickable
     * ranges that open the user agreement and the privacy policy in SCWebViewActivity.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addTips() {
        val context: Context = this
        val builder: SpannableString?
        run {
            builder = SpannableString(resources.getString(R.string.string_login_tips))
            val agreementColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGreen))
            val privacyColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGreen))
            val agreementLink: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "用户协议",
                        "https://app.example/ystresource/text/doctor.html"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }

            val privacyLink: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "隐私权政策",
                        "https://app.example/ystresource/text/user.html"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            // Characters 7 to 12 and 14 to 20 (end exclusive); these offsets must stay inside the
            // string_login_tips text in every locale, or setSpan throws.
            setSpan(builder, agreementColor, agreementLink, 7, 13)
            setSpan(builder, privacyColor, privacyLink, 14, 21)
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tv_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_tips.text = builder
    }

    /**
     * Applies the colour and the click handler to the same start..end range so the coloured text
     * is exactly the tappable text; end is exclusive.
     */
    private fun setSpan(
        sp: SpannableString,
        fc: ForegroundColorSpan,
        cs: ClickableSpan,
        start: Int,
        end: Int
    ) {

        sp.setSpan(fc, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.setSpan(cs, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    private val mList by lazy { resources.getStringArray(R.array.login_pop) }
    private val mPopView by lazy {
        CommonBtnPopView(mActivity)
    }
    /**
     * Queries loginUserOrgList for the saved account; the password is added only in mode 1, while
     * modes 2 and 3 rely on their earlier fingerprint or SMS check. For example, an empty list
     * shows the failure toast, three organisations open the picker, and exactly one logs in
     * straight away.
     */
    fun login() {


        showLoading()

        val params = HashMap<String, Any>()
        params["service"] = "userService"
        params["method"] = "loginUserOrgList"
        params["userTypeId"] = "3"
        params["appName"] = CommonConfig.REGWAYCODELOGGER

        params["logonAcct"] = SPUtil.getInstance().getString("USER_ACCOUNT")

        if (mType == "1") {
            params["logonPwd"] = et_input.text.toString().trim()
        }


        getData(params, UserOrgListResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val list = (successResult as UserOrgListResult).data
                if (list.size == 0) {
                    toast("登录失败，用户不存在或密码错误")
                } else if (list.size > 1) {
                    showOrgSelectPopView(list)
                } else {//只有一个机构直接登录
                    // The text of et_input is passed in every mode, together with mType and the
                    // stored unique ID, so LoginUtil receives the full context of how the user
                    // authenticated.
                    LoginUtil.login(
                        this@LoginTwiceActivity,
                        SPUtil.getInstance().getString("USER_ACCOUNT"),
                        et_input.text.toString().trim(),
                        mType,
                        SPUtil.getInstance().getString("USER_UNIQUE_ID"),
                        list[0].ORG_ID.toString(),
                        object : LoginUtil.onListener {
                            override fun onSuccess(staff: StaffInfoResult.StaffInfoBean) {
                                dismissLoading()
                                // The staff record, name and ID card are saved before navigation;
                                // personVerify later reads the name and card back through
                                // getName() and getCardID().
                                saveUser(staff)
                                saveName(staff.STAFF_NAME.toString())
                                saveCardID(staff.STAFF_ID_CARD.toString())
                                if (staff.EXPERT_TYPE == "4") {//药剂师
                                    RxActivityTool.skipActivityAndFinishAll(mActivity, YSMainActivity::class.java)
                                } else {
                                    RxActivityTool.skipActivityAndFinishAll(mActivity, MainActivity::class.java)
                                }
                                // Navigation clears the other activities first; back() then
                                // finishes this screen.
                                back()
                            }

                            override fun onError(type: LoginUtil.ERROR_TYPE) {
                                // ERROR_NO_RE sends the user on to AuthenticationStep2Activity;
                                // other error types only hide the loading indicator.
                                if (LoginUtil.ERROR_TYPE.ERROR_NO_RE == type) {
                                    startActivity(Intent(this@LoginTwiceActivity, AuthenticationStep2Activity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }
                                dismissLoading()
                            }
                        })

                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable?) {
            }

        })
    }

    /**
     * Two preconditions for SMS login: a send must have happened within the last countdown, and
     * the code box must not be empty. The code's content is left for the server to check.
     */
    private fun verCode(): Boolean {

        if (!mHasSend) {
            toast("请先获取验证码")
            return false
        }

        if (et_input_code.text.toString().isEmpty()) {
            toast("请输入验证码")
            return false
        }


        return true
    }

    @SuppressLint("CheckResult")
    private fun requestData() {
        showLoading("正在发送验证码，请稍后")
        getData(requestParam("1"), SendValidateSmsResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                mSendValidateSmsResult = successResult as SendValidateSmsResult
                mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // Set on every tick, so mHasSend turns true with the first, immediate
                        // emission.
                        mHasSend = true
                        tv_verify_code.isEnabled = false
                        tv_verify_code.text = "剩余${60 - it}S"
                    }.doOnComplete {
                        mHasSend = false
                        tv_verify_code.isEnabled = true
                        tv_verify_code.text = "重新发送"

                    }.subscribe()
            }

            override fun onError() {

            }

            override fun onError(e: Throwable?) {
            }


        })
    }

    /**
     * Type "1" builds the send request with the saved account as TELEPHONE and records the
     * generated code and time. Type "2" builds the check request from validateId and the typed
     * number. Any other type returns an empty map, and the default arguments matter only for type
     * "2".
     */
    private fun requestParam(type: String, validateId: String = "", validateNum: String = ""): HashMap<String, Any> {

        val map = HashMap<String, Any>()
        when (type) {
            "1" -> {

                // 六位验证码：100000..999999
                mSmsCode = (SecureRandom().nextInt(900000) + 100000).toString()
                mSmsCodeTime = Date(System.currentTimeMillis())
                map["service"] = "smsService"
                map["method"] = "sendValidateSms"
                map["TELEPHONE"] = SPUtil.getInstance().getString("USER_ACCOUNT")
                map["USERNAME"] = "YOUR_SMS_USERNAME"
                map["PASSWORD"] = "YOUR_SMS_PASSWORD"
                map["CONTENT"] = getString(R.string.string_phone_code)
            }
            "2" -> {
                map["service"] = "smsService"
                map["method"] = "checkValidateNum"
                map["validateId"] = validateId
                map["num"] = validateNum
            }
        }

        return map
    }

    private val mOrgSelectPopView by lazy {
        OrgSelectPopView(mActivity)
    }

    /**
     * The RecyclerView binding and the item listener are reapplied on every call, replacing the
     * previous listener, before the new list is set and the popup is shown.
     */
    private fun showOrgSelectPopView(orgList: List<UserOrgListResult.OrgBean>) {
        mOrgSelectPopView.findViewById<RecyclerView>(R.id.view_recycler).run {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mOrgSelectPopView.mCommonRecyclerAdapter
        }

        mOrgSelectPopView.mCommonRecyclerAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as UserOrgListResult.OrgBean

            // Same flow as the single-organisation branch of login(), but it uses the ORG_ID of
            // the tapped row.
            LoginUtil.login(
                this@LoginTwiceActivity,
                SPUtil.getInstance().getString("USER_ACCOUNT"),
                et_input.text.toString().trim(),
                mType,
                SPUtil.getInstance().getString("USER_UNIQUE_ID"),
                item.ORG_ID,
                object : LoginUtil.onListener {
                    override fun onSuccess(staff: StaffInfoResult.StaffInfoBean) {
                        dismissLoading()
                        saveUser(staff)
                        saveName(staff.STAFF_NAME.toString())
                        saveCardID(staff.STAFF_ID_CARD.toString())
                        if (staff.EXPERT_TYPE == "4") {//药剂师
                            RxActivityTool.skipActivityAndFinishAll(mActivity, YSMainActivity::class.java)
                        } else {
                            RxActivityTool.skipActivityAndFinishAll(mActivity, MainActivity::class.java)
                        }
                        back()
                    }

                    override fun onError(type: LoginUtil.ERROR_TYPE) {
                        if (LoginUtil.ERROR_TYPE.ERROR_NO_RE == type) {
                            startActivity(
                                Intent(
                                    this@LoginTwiceActivity,
                                    AuthenticationStep2Activity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        dismissLoading()
                    }
                })

        }
        mOrgSelectPopView.setData(orgList)
        mOrgSelectPopView.showPopupWindow()
    }

    /**
     * Starts false on each creation, so the agreement must be ticked again every time this screen
     * opens.
     */
    private var prppStatus = false

}
