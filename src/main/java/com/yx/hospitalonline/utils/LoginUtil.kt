/*
 * Logs a user in by sending a loginUser request, then chooses what happens next from the returned
 * STAFF_STATUS. Only an active account (status "2") continues the chain: getStaffInfo loads the
 * doctor record, and getTrtcUserSig fetches a TRTC signature and logs in to ProfileManager. Only
 * that last step's success reaches onListener.onSuccess. Along the way the ry bean, phone, saved
 * user and account keys are written to local storage. A network exception maps to ERROR_NET, an
 * empty doctor list to ERROR_NO_RE, and other failures to the default ERROR_DOC.
 */
package com.yx.hospitalonline.utils

import cn.org.bjca.sdk.core.kit.BJCASDK

import com.tencent.liteav.login.ProfileManager
import com.yx.fingerprintlib.utils.MD5Util
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.LoginUserResult
import com.yx.hospitalonline.bean.result.StaffInfoResult
import com.yx.hospitalonline.bean.result.TencentSigResult
import com.yx.hospitalonline.ui.login.BaseInfoActivity
import com.yx.hospitalonline.ui.person.AuthenticationStep2Activity
import com.yx.hospitalonline.utils.http.HttpUtils

object LoginUtil {

    /**
     * Error kinds handed to onListener.onError; callers that pass no argument get ERROR_DOC.
     */
    enum class ERROR_TYPE{
        //服务错误
      ERROR_DOC,
        //网络错误
        ERROR_NET,
        //未分配医生
        ERROR_NO_RE
    }

    /**
     * onSuccess is called only after the ProfileManager login in getTrtcUserSig succeeds, with the
     * fully populated staff bean.
     */
    interface onListener{
        fun onSuccess(staff: StaffInfoResult.StaffInfoBean)
        fun onError(type: ERROR_TYPE = ERROR_TYPE.ERROR_DOC)
    }
    /**
     * @see type {1, 密码登录} {2,指纹登录} {3, 人脸登录}
     */
    fun login(activity: BaseActivity,
              user: String,
              pass: String,
              type: String?,
              userUniqueId: String?,
              orgId: String?,
              onListeners: onListener
    ){
        val map = HashMap<String, String>()
        map["service"] = "userService"
        map["method"] = "loginUser"
        map["userTypeId"] = "3"
        map["appName"] = CommonConfig.REGWAYCODELOGGER
        // deviceToken is added only when getUmengToken returns a non-null value.
        getUmengToken()?.let { map["deviceToken"] = it }
        //机构
        if (!orgId.isNullOrEmpty()){
            map["orgId"] = orgId
        }
        //终端
        map["appType"] = "android"
        map["ry"]="Y"
        // Any type other than "1", "2" or "3", including null, sends only the common fields, with
        // no account or credential.
        when(type){
            //密码登陆
            "1" ->
            {
                //参数
                map["logonAcct"] = user
                map["logonPwd"] = pass
            }
            //指纹登陆
            "2" ->
            {
                //参数
                map["logonAcct"] = user
                // A null userUniqueId is sent as the text "null", because Kotlin's toString on a
                // null receiver returns that.
                map["userUniqueId"] = userUniqueId.toString()
            }
            //人脸登陆
            "3" ->
            {
                //参数
                map["logonAcct"] = user
                map["userUniqueId"] = userUniqueId.toString()
            }
        }
        activity.getData(map,
            LoginUserResult::class.java, object :
                HttpUtils.onNetworkListener{
                override fun onSuccess(successResult: BaseResult<*>) {
                    val loginUserResult = successResult as LoginUserResult
                    val loginUser = loginUserResult.userInfo
                    // The token comes on the outer result, not the user bean; copying it here lets
                    // getStaffInfo pass it on to the staff bean.
                    loginUser.TOKEN = loginUserResult.TOKEN
                    // The ry bean is saved before the status switch, so it is stored whatever the
                    // status is.
                    saveRyBean(loginUserResult.ry)
                    // Statuses "0", "1" and "5" open another screen without calling onListeners;
                    // "3" and "4" show a toast and report ERROR_DOC; any other value does nothing.
                    when(loginUser.STAFF_STATUS){
                        //0-没选择医生
                        "0" ->{
                            activity.startActivity<BaseInfoActivity>(BaseInfoActivity.USER_ID to loginUser.USER_ID,
                                BaseInfoActivity.EXPERT_ID to loginUser.EXPERT_ID)
                        }
                        //1-待认证
                        //2-已开通
                        //3-停诊
                        //4-禁言
                        //5-未认证
                        "1" ->{
                            activity.startActivity<AuthenticationStep2Activity>(AuthenticationStep2Activity.STATUS to "1")
                        }
                        "2" ->{
                            // An active account with no STAFF_ID has not been matched to a doctor
                            // yet, so it is reported as ERROR_DOC instead of fetching staff info.
                            if (StringUtils.isEmpty(loginUser.STAFF_ID)){
                                activity.toast("正在匹配医生中,请稍后再试")
                                onListeners.onError()
                                return
                            }

                            // This runs before the staff fetch, so a change of account clears the
                            // stored BJCA certificate first.
                            diffPhone(loginUser.LOGON_ACCT.toString(), activity)

                            getStaffInfo(activity, onListeners, loginUser)
                        }
                        "3" -> {
                            activity.toast("账号已停用")
                            onListeners.onError()
                        }
                        "4" ->{
                            activity.toast("账号异常")
                            onListeners.onError()
                        }
                        "5" ->{
                            activity.startActivity<AuthenticationStep2Activity>(AuthenticationStep2Activity.STATUS to "2")
                        }
                    }
                }

                // A thrown exception counts as a network failure; the no-argument onError below
                // counts as a service failure.
                override fun onError(e: Throwable) {
                    onListeners.onError(ERROR_TYPE.ERROR_NET)
                }

                override fun onError() {
                    onListeners.onError()
                }

            })
    }

    private fun diffPhone(phone: String, activity: BaseActivity) {
        // Only when the stored phone differs from this account is the new phone saved and the
        // certificate cleared; logging in again with the same account keeps both.
        if (getPhone() != phone) {
            savePhone(phone)
            BJCASDK.getInstance().clearCert(activity)
        }
    }

    fun saveA_P(apKey: String, userAcc: String = "", userIcon: String = "") {
        // The key is stored twice: once MD5-hashed under sp_a_p and once raw under USER_UNIQUE_ID.
        // Account and icon default to empty strings.
        SPUtil.getInstance().putString("sp_a_p", MD5Util.md5Password(apKey))
        SPUtil.getInstance().putString("USER_UNIQUE_ID", apKey).putString("USER_ACCOUNT", userAcc).putString("USER_ICON", userIcon)
    }

    fun getStaffInfo(
        activity: BaseActivity,
        onListeners: onListener,
        loginUser: LoginUserResult.LoginUserBean
    ){
        LoadingUtils.show(activity)
        val map = HashMap<String, String>()
        map["service"] = "consultService"
        map["method"] = "getDoctorList"
        // When called from login, STAFF_ID was already checked as non-empty.
        map["staffId"] = loginUser.STAFF_ID.toString()
        activity.getData(map, StaffInfoResult::class.java,
            object : HttpUtils.onNetworkListener{
            override fun onSuccess(successResult: BaseResult<*>) {
                (successResult as StaffInfoResult).doctors.let {
                    if (it.isEmpty()){
                        onListeners.onError(ERROR_TYPE.ERROR_NO_RE)
                    } else {
                        it[0].let { staffInfoBean ->
                            staffInfoBean.USER_UNIQUE_ID = loginUser.USER_UNIQUE_ID
                            staffInfoBean.VISIT_STATUS = loginUser.VISIT_STATUS
                            staffInfoBean.STAFF_ID_CARD = loginUser.ID_CARD
                            staffInfoBean.TOKEN = loginUser.TOKEN
                            // If no user is saved yet, nothing is written here; otherwise three
                            // flags and the account are refreshed and saved.
                            getUser()?.let { oldUser->
                                oldUser.HL_ACCEPT = staffInfoBean.HL_ACCEPT
                                oldUser.CHN_FLG = staffInfoBean.CHN_FLG
                                oldUser.CHECK_FLG = staffInfoBean.CHECK_FLG
                                // The account falls back to MOBILE when LOGON_ACCT is null or
                                // empty; for example, LOGON_ACCT "" with MOBILE "m1" stores "m1".
                                loginUser.LOGON_ACCT.let { _acct->
                                    if (_acct.isNullOrEmpty()){
                                        oldUser.LOGON_ACCT = loginUser.MOBILE.toString()
                                    } else {
                                        oldUser.LOGON_ACCT = loginUser.LOGON_ACCT.toString()
                                    }
                                }
                                saveUser(oldUser)
                            }
                            loginUser.LOGON_ACCT.let { _acct->
                                if (_acct.isNullOrEmpty()){
                                    staffInfoBean.LOGON_ACCT = loginUser.MOBILE.toString()
                                } else {
                                    staffInfoBean.LOGON_ACCT = loginUser.LOGON_ACCT.toString()
                                }
                            }
                            // Null fields are stored as the text "null", because toString is
                            // called on each of them.
                            saveA_P(staffInfoBean.USER_UNIQUE_ID.toString(), staffInfoBean.LOGON_ACCT.toString(), staffInfoBean.ICON_URL.toString())
                            // The signature request is started before the org-specific post below;
                            // only this request leads on to onListeners.onSuccess.
                            getTrtcUserSig(activity, onListeners, staffInfoBean)
                            staffInfoBean.ORG_CODE?.let {
                                when (it) {
                                    "WEBH054" -> {
                                        val map = HashMap<String, String>()
                                        map["login_doc_code"] = staffInfoBean.USER_ID.toString()
                                        map["login_doc_name"] = staffInfoBean.STAFF_NAME.toString()
                                        map["login_doc_photo"] = "https://files.hospital.example/${staffInfoBean.STAFF_ICON}"
                                        HttpUtils.getInstance()
                                            .httpPostData(activity, map, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                onListeners.onError(ERROR_TYPE.ERROR_NET)
            }

            override fun onError() {
                onListeners.onError()
            }

        })
    }

    fun getTrtcUserSig(
        activity: BaseActivity,
        onListeners: onListener,
        staff: StaffInfoResult.StaffInfoBean
    ) {
        LoadingUtils.show(activity)
        val map = HashMap<String, String>()
        map["service"] = "consultService"
        map["method"] = "getTrtcUserSig"
        map["userId"] = staff.USER_ID.toString()
        // Unlike the two earlier requests, this one goes straight through HttpUtils rather than
        // activity.getData.
        HttpUtils.getInstance().httpData(map,TencentSigResult::class.java,
            object : HttpUtils.onNetworkListener{
                override fun onSuccess(successResult: BaseResult<*>) {
                    val result = successResult as TencentSigResult
                    // The signature data is written onto the same staff bean that onSuccess later
                    // receives.
                    staff.appId = result.appId
                    staff.userSig = result.userSig
                    staff.userId = result.userId
                    // The avatar URL is built from ICON_URL, and the account set on the staff bean
                    // in getStaffInfo is passed as LOGON_ACCT.
                    ProfileManager.getInstance().login(result.userId, "https://files.hospital.example/${staff.ICON_URL}",staff.STAFF_NAME, staff.LOGON_ACCT, staff.userSig, object :
                        ProfileManager.ActionCallback {
                        override fun onSuccess() {
                            onListeners.onSuccess(staff)
                        }

                        override fun onFailed(code: Int, msg: String?) {
                        }

                    })
                }

                override fun onError(e: Throwable) {
                    onListeners.onError(ERROR_TYPE.ERROR_NET)
                }

                override fun onError() {
                    onListeners.onError()
                }

            })
    }
}
