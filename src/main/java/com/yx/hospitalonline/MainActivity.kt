/*
 * Hosts the main tabbed screen. It connects IM with the stored token, starts the call service when
 * a user is present, checks the server for a newer app version and swaps tab fragments inside one
 * content frame. afterCreate registers this activity on RxBus and runs the version check.
 * initEvent connects IM and builds the tabs. RxBus delivers logout and finish events on the main
 * thread. mCurrentFragment records the visible tab so that switchContent can hide it when another
 * tab is chosen.
 */
package com.yx.hospitalonline

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ServiceUtils
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.tencent.liteav.login.ProfileManager
import com.yanzhenjie.permission.AndPermission
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.FinishMainEvent
import com.yx.hospitalonline.bean.event.RongLogoutEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CheckVersionConfigResult
import com.yx.hospitalonline.receiver.SealNotificationReceiver
import com.yx.hospitalonline.tencent.CallService
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.TabUtils.FragmentTab
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.getRyBean
import com.yx.hospitalonline.utils.download.DownloadAppDialog
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import io.rong.push.RongPushClient
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    private var isExit = false
    /**
     * The tab fragment currently shown; it stays null until the first switchContent.
     */
    private var mCurrentFragment: Fragment? = null

    override fun initEvent() {
        val ryBean = getRyBean()
        // IM connects only when a stored bean with a non-null token exists.
        ryBean?.token?.let { IMManager.getInstance().connectIM(MyAppContext.getInstance(), it) }
        initRongIMAndTencent()
        initTabs()
    }

    private fun initRongIMAndTencent() {
        // The service is started only when a user model exists and the service is not already
        // running.
        if (ProfileManager.getInstance().getUserModel() != null && !ServiceUtils.isServiceRunning(CallService::class.java)) {
            this@MainActivity.startService(Intent(this@MainActivity, CallService::class.java))
        }

        //融云推送
        if (SealNotificationReceiver.needUpdate) {
            // The flag is cleared before the HMS update step, so that step runs once each time the
            // receiver sets the flag.
            SealNotificationReceiver.needUpdate = false
            RongPushClient.resolveHMSCoreUpdate(this)
        }
    }


    override fun afterCreate(savedInstanceState: Bundle?) {
        initRxBus()
        checkUpdateApp()
        initTencent()
    }

    private fun initTencent() {
        // This is the same guard as in initRongIMAndTencent, but it checks isLogin instead of the
        // user model.
        if (ProfileManager.getInstance().isLogin() && !ServiceUtils.isServiceRunning(CallService::class.java)) {
            this@MainActivity.startService(Intent(this@MainActivity, CallService::class.java))
        }

    }

    private fun initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils
                    .permission(PermissionConstants.STORAGE, "android.permission-group.MICROPHONE", "android.permission-group.CAMERA", "android.permission-group.LOCATION").request()
        }
    }
    //检查更新
    private fun checkUpdateApp() {
        showLoading()
        val map: HashMap<String, String> = hashMapOf(
            Pair("service", "versionService"),
            Pair("method", "getVersionConfig"),
            Pair("verType", CommonConfig.REGWAYCODELOGGER)
        )
        getData(map, CheckVersionConfigResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(result: BaseResult<*>?) {
                // The cast expects getData to return the class it was given. A missing
                // versionConfig or VER_VALUE ends the check without any message.
                val data: CheckVersionConfigResult.CheckVersionConfig? = (result as CheckVersionConfigResult).versionConfig
                data?.VER_VALUE?.let {
                    if (54.0 < it.toDouble()) {
                        if (data.VER_URL.isNullOrBlank()) {
                            toast("更新错误，url为空")
                        } else {
                            // Title, URL, release notes and the force flag reach the dialog as
                            // string arguments under these keys.
                            val downloadDialog = DownloadAppDialog()
                            val bundle = Bundle()
                            bundle.putString("UPDATE_TITLE", "软件更新 V" + data.VER_NAME)
                            bundle.putString("UPDATE_URL", data.VER_URL)
                            bundle.putString("UPDATE_CONTENT", data.REMARK)
                            bundle.putString("FORCE_UPDATE", data.FORCE_UPDATE)//是否强制更新
                            downloadDialog.arguments = bundle
                            downloadDialog.show(supportFragmentManager, "download_dialog")
                        }
                    } else {
                        Logger.d("已经最新版")
                    }
                }
            }
            // Both error callbacks do nothing, so a failed request shows no prompt.
            override fun onError(throwable: Throwable?) {}
            override fun onError() {}
        })
    }


    /**
     * Requests storage read and write. On grant, the dialog's updateAPK runs. On denial, a toast
     * is shown and the system page for this app is opened so the user can grant storage there.
     */
    fun checkPermission(dialog: DownloadAppDialog) {
        AndPermission.with(applicationContext)
                .runtime()
                .permission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted { _ ->
                    dialog.updateAPK()
                }
                .onDenied { _ ->
                    toast("为了正常的使用我们的产品，请您打开存储权限")
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // GINGERBREAD and later use the app-details settings action with a package
                    // URI. The FROYO branch targets the older settings class with a package-name
                    // extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", packageName, null)
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.action = Intent.ACTION_VIEW
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                        intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                    }
                    startActivity(intent)
                }
                .start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    private fun initRxBus() {
        // Registering makes the @Subscribe methods below receive RxBus events.
        RxBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventLogoutBus(event: RongLogoutEvent) {
        // isOut is set false after the dialog is shown, so this same event object will not open it
        // again.
        if (event.isOut) {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val date = Date(System.currentTimeMillis())
            val time = formatter.format(date)
            // The dialog attaches to whichever activity is on top, which may not be this one. The
            // time shown is when the event arrived.
            MessageDialog.show(RxActivityTool.currentActivity() as AppCompatActivity, "下线通知", "您的账号于$time" + "在另一台手机登录。如非本人操作，则密码可能已泄露，建议您立即修改密码。", "确定", "取消")
                    .setOnOkButtonClickListener { baseDialog, v ->
                        baseDialog.doDismiss()
                        // OK clears the stored user and logs out of IM. It then opens login and
                        // finishes every other activity.
                        clearUser()
                        IMManager.getInstance().IMLogOut()
                        RxActivityTool.skipActivityAndFinishAll(mActivity, LoginActivity::class.java)
                        false
                    }
                    .setOnCancelButtonClickListener { baseDialog, v ->
                        baseDialog.doDismiss()
                        // Cancel closes all activities but leaves the stored user in place.
                        RxActivityTool.finishAllActivity()
                        false
                    }
                    .setCancelable(false)
                    .show()
            event.isOut = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMainBus(event: FinishMainEvent) {
        // Any FinishMainEvent triggers back(), whatever its contents.
        back()
    }

    /**
     * 切换fragment
     */
    private fun initTabs() {
        // The button is checked before the listener is attached, so the home tab is shown
        // explicitly on the next line.
        findViewById<RadioButton>(R.id.rb_message).isChecked = true
        switchContent(FragmentTab.HOEM)
        findViewById<RadioGroup>(R.id.rg_tab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_patient -> switchContent(FragmentTab.PATIENT)
                R.id.rb_mine -> switchContent(FragmentTab.MINE)
                R.id.rb_work -> switchContent(FragmentTab.WORK)
                R.id.rb_message -> switchContent(FragmentTab.HOEM)
            }
        }
    }

    /**
     * Reuses a fragment found by its tab tag, or else builds one from the tab's class and adds it
     * to content_frameLayout. It returns early when that tab is already current. For example,
     * going from home to mine adds mine and hides home. Going back to home finds it by tag, shows
     * it and hides mine.
     */
    private fun switchContent(fragmentTab: FragmentTab) {
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag(fragmentTab.tag)
        val ft = fragmentManager.beginTransaction()
        if (fragment == null) {
            try {
                // If creation fails, fragment stays null, so nothing is added or shown and
                // mCurrentFragment becomes null.
                fragment = fragmentTab.cls.newInstance() as Fragment
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            if (null != fragment) {
                ft.add(R.id.content_frameLayout, fragment, fragmentTab.tag)
            }
        } else {
            if (mCurrentFragment === fragment) {
                return
            }
        }
        fragment?.let { ft.show(it) }
        ft.commit()
        mCurrentFragment?.let { ft.hide(it) }
        mCurrentFragment = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed here. The first press arms isExit for 2 seconds, and a second
        // press within that time finishes all activities.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                RxActivityTool.finishAllActivity()
                finish()
            } else {
                toast("再按一次退出")
                isExit = true
                // Handler() uses the looper of the calling thread, which is the main thread for
                // key events.
                Handler().postDelayed(
                        { isExit = false }, 2000)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
