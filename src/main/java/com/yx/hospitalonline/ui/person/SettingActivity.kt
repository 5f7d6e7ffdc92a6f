/*
 * Builds the settings screen: rv_list shows one of two SetAdapter lists filled from string arrays,
 * picked by the signed-in user's EXPERT_TYPE, and each row position maps to an action such as
 * opening a screen, clearing cache behind a confirm dialog, loading a web page or checking for
 * updates. The logout button confirms, then calls the logout service and, on success, clears local
 * user data, signs out of IM and the Tencent profile, and restarts at LoginTwiceActivity. The
 * update check fetches a version config, compares VER_VALUE with 54.0, requests storage
 * permissions and then shows DownloadAppDialog.
 */
package com.yx.hospitalonline.ui.person

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.tencent.liteav.login.ProfileManager
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.FinishMainEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CheckVersionConfigResult
import com.yx.hospitalonline.tencent.CallService
import com.yx.hospitalonline.ui.SCWebViewActivity
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.LoginTwiceActivity
import com.yx.hospitalonline.ui.person.adapter.SetAdapter
import com.yx.hospitalonline.utils.KYDialogUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.clearCache
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.download.DownloadAppDialog
import com.yx.hospitalonline.utils.getUser
import com.yx.hospitalonline.utils.http.HttpUtils
import kotlinx.android.synthetic.main.activity_set_layout.*

class SettingActivity : BaseActivity() {

    // Row titles for the general list; adapter position N is index N of this array, so reordering
    // the array changes which branch in mAdapter's click handler each row runs.
    private val mItemList by lazy {
        resources.getStringArray(R.array.setting_item)
    }

    private val mItemListForPlatform by lazy {
        resources.getStringArray(R.array.setting_item_for_platform)
    }

    // Both adapters are filled in initEvent, even though only one of them is attached to rv_list.
    private val mAdapter by lazy {
        SetAdapter()
    }

    private val mPlatformAdapter by lazy {
        SetAdapter()
    }

    private val mLayoutManager by lazy {
        LinearLayoutManager(mActivity)
    }

    override fun initEvent() {
        rv_list.layoutManager = mLayoutManager
        // Only an EXPERT_TYPE of exactly "5" picks the platform list; a null user or any other
        // value falls through to the general list.
        if (getUser()?.EXPERT_TYPE == "5") {
            rv_list.adapter = mPlatformAdapter
        }else{
            rv_list.adapter = mAdapter
        }

        mItemList.forEach {
            mAdapter.addData(it)
        }
        mItemListForPlatform.forEach {
            mPlatformAdapter.addData(it)
        }

        // Positions here follow the order of R.array.setting_item; a position with no branch does
        // nothing when tapped.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    //修改密码
                    ModifyPswActivity::class.java.startActivity()
                }
                1 -> {
                    // AuthActivity opens only when ID_AUTH_STATUS equals "1"; for any other
                    // status, or with no stored user, the tap is ignored.
                    if(getUser()?.ID_AUTH_STATUS == "1"){
                        AuthActivity::class.java.startActivity()
                    }
                }
                2 -> {
                    //签名管理
                    SignManagerActivity::class.java.startActivity()
                }
                3 -> {
                    //清除缓存
                    KYDialogUtils.showMessageDialog(
                        this@SettingActivity, message = "确定要清除吗?", cancelText = "取消"
                    ).setOnOkButtonClickListener { baseDialog, v ->
                        //清除缓存
                        clearCache(this@SettingActivity)
                        // Rebinds just the tapped row so it redraws after the cache is cleared;
                        // returning false lets the dialog close itself.
                        mAdapter.notifyItemChanged(position)
                        false
                    }
                }
                4 -> {
                    //用户协议
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "用户协议",
                        "https://portal.example/ystresource/text/doctor.html"
                    )




                }
                5 -> {
                    //隐私权政策
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "隐私权政策",
                        "https://portal.example/ystresource/text/user.html"
                    )



                }
                6 -> {
                    //检查更新
                    checkUpdateApp()
                }
                7->{
                    //生物识别验证设置
                    BiometricsActivity::class.java.startActivity()

                }
                8 -> {
                    //更换手机号
                    SetBindPhoneActivity::class.java.startActivity()
                }
                9 -> {
                    //支付密码：先验证手机号
                    VerifyPhoneActivity::class.java.startActivity()
                }
            }
        }
        // Same kinds of actions as above but numbered by the order of
        // R.array.setting_item_for_platform; only positions 0 to 5 are handled.
        mPlatformAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    //修改密码
                    ModifyPswActivity::class.java.startActivity()
                }
                1 -> {
                    //清除缓存
                    KYDialogUtils.showMessageDialog(
                        this@SettingActivity, message = "确定要清除吗?", cancelText = "取消"
                    ).setOnOkButtonClickListener { baseDialog, v ->
                        //清除缓存
                        clearCache(this@SettingActivity)
                        mPlatformAdapter.notifyItemChanged(position)
                        false
                    }
                }
                2 -> {
                    //用户协议
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "用户协议",
                        "https://portal.example/ystresource/text/doctor.html"
                    )




                }
                3 -> {
                    //隐私权政策
                    SCWebViewActivity.startWebActivity(
                        mActivity,
                        "隐私权政策",
                        "https://portal.example/ystresource/text/user.html"
                    )



                }
                4 -> {
                    //检查更新
                    checkUpdateApp()
                }
                5->{
                    //生物识别验证设置
                    BiometricsActivity::class.java.startActivity()

                }
            }
        }

        btn_logout.click {
            MessageDialog.show(
                this@SettingActivity,
                "提示",
                "您确定要退出吗?",
                "确定",
                "取消"
            ).setOnOkButtonClickListener { baseDialog, v ->
                baseDialog.doDismiss()
                // The server logout starts only after OK is pressed, and the dialog is dismissed
                // first.
                logOutAccount()
                false
            }
        }
    }

    /**
     * 退出账号
     */
    private fun logOutAccount() {
        showLoading()
        // With no stored user, the null USER_ID becomes the string "null" through toString and is
        // sent as userId.
        val params = hashMapOf(
            "service" to "userService",
            "method" to "logout",
            "userId" to (getUser()?.USER_ID.toString())
        )
        getData(
            params,
            BaseResult::class.java,
            object : HttpUtils.onNetworkListener {
                // Local cleanup runs only after the server reports success; both onError overrides
                // are empty, so a failed request leaves the local session untouched.
                override fun onSuccess(successResult: BaseResult<*>?) {
                    //清除本地用户数据
                    clearUser()
                    //IM中退出账号
                    IMManager.getInstance().IMLogOut()
                    //退出tencent云实时音视频账号
                    tencentLogOut()
                    // Stamp data is cleared along with the user so the next account does not see
                    // it.
                    clearStamp()
                    // Every open activity is finished and FinishMainEvent is posted for RxBus
                    // subscribers, then LoginTwiceActivity is started as the only screen left;
                    // back() closes this activity.
                    RxActivityTool.finishAllActivity()
                    RxBus.getDefault().post(FinishMainEvent())
                    RxActivityTool.skipActivityAndFinishAll(
                        this@SettingActivity,
                        LoginTwiceActivity::class.java
                    )
                    back()
                }

                override fun onError() {
                }

                override fun onError(e: Throwable?) {

                }
            }
        )
    }

    /**
     * 退出tencent账号
     */
    private fun tencentLogOut(){
        // CallService is stopped only from the success callback; onFailed does nothing, so a
        // failed profile logout leaves the service running.
        ProfileManager.getInstance().logout(object :ProfileManager.ActionCallback{
            override fun onSuccess() {
                stopService()
            }

            override fun onFailed(code: Int, msg: String?) {

            }

        })
    }
    // Takes no argument; the inner call passes an Intent, so it resolves to the platform
    // Context.stopService rather than back to this method.
    private fun  stopService(){
        //停止service
        var intent =Intent(this,
            CallService::class.java)
        stopService(intent)
    }

    /**
     * 检查更新app
     */
    private fun checkUpdateApp() {
        showLoading()
        //versionService方法getVersionConfig
        val params = hashMapOf(
            "service" to "versionService",
            "method" to "getVersionConfig",
            "verType" to CommonConfig.REGWAYCODELOGGER
        )
        getData(
            params,
            CheckVersionConfigResult::class.java,
            object : HttpUtils.onNetworkListener {
                // The cast relies on getData delivering the CheckVersionConfigResult class
                // requested above; a null versionConfig or VER_VALUE ends the check with no toast.
                override fun onSuccess(successResult: BaseResult<*>?) {
                    (successResult as CheckVersionConfigResult).versionConfig?.apply {
                        //用VER_VALUE来判断
                        VER_VALUE?.let { verValue ->
                            //与当前版本号比较
                            if (verValue.toDouble() > 54.0) {
                                //检查到新版本 需要检查读写权限
                                PermissionTool.requestPermission(
                                    mActivity,
                                    object : PermissionTool.PermissionQuestListener {
                                        override fun onAlwaysDeniedData(): String {
                                            return "需要打开文件权限"
                                        }

                                        // The download is offered only once both storage
                                        // permissions are granted; onDenied is empty, so a denial
                                        // just ends the flow.
                                        override fun onGranted() {
                                            // A null or blank VER_URL stops here with a toast
                                            // instead of opening the dialog.
                                            if (VER_URL.isNullOrBlank()) {
                                                toast("更新错误，url为空")
                                            } else {
                                                //开始下载安装包更新
                                                DownloadAppDialog().apply {
                                                    val bundle = Bundle()
                                                    // VER_NAME, REMARK and FORCE_UPDATE are read from
                                                    // versionConfig through the outer apply receiver and
                                                    // handed to DownloadAppDialog as fragment arguments
                                                    // under these keys.
                                                    bundle.putString("UPDATE_TITLE", "软件更新 V$VER_NAME")
                                                    bundle.putString("UPDATE_URL",VER_URL)
                                                    bundle.putString("UPDATE_CONTENT",REMARK)
                                                    bundle.putString("FORCE_UPDATE",FORCE_UPDATE)
                                                    arguments = bundle
                                                    show(
                                                        supportFragmentManager,
                                                        "download_dialog"
                                                    )
                                                }
                                            }
                                        }

                                        override fun onDenied(data: MutableList<String>?) {

                                        }

                                    },
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                            } else {
                                //已是最新版本
                                toast("已是最新版本")
                            }
                        }
                    }
                }

                override fun onError() {

                }

                override fun onError(e: Throwable?) {

                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_layout
    }

    // Nothing is set up here; the list, listeners and logout button are wired in initEvent.
    override fun afterCreate(savedInstanceState: Bundle?) {


    }

}
