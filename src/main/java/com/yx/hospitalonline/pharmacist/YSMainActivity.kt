/*
 * Pharmacist home screen. It hosts two tabs as fragments that are created once and then shown or
 * hidden, not replaced. On startup it requests storage permission, connects instant messaging,
 * asks the server whether a newer app version exists, and uploads a stamp image if none is saved
 * yet. Tab clicks in the radio group go through switchContent, which records the visible fragment
 * in mCurrentFragment. A RongLogoutEvent from the bus opens a blocking dialog, and back presses
 * use a two-press exit guarded by isExit.
 */
package com.yx.hospitalonline.pharmacist

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.rxbus2.RxBus
import com.luck.picture.lib.rxbus2.Subscribe
import com.luck.picture.lib.rxbus2.ThreadMode
import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.R
import com.yx.hospitalonline.base.BaseActivity
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.bean.event.RongLogoutEvent
import com.yx.hospitalonline.bean.result.BaseResult
import com.yx.hospitalonline.bean.result.CheckVersionConfigResult
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.ui.login.LoginActivity
import com.yx.hospitalonline.utils.CommonUtils
import com.yx.hospitalonline.utils.PermissionTool
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.TabUtils
import com.yx.hospitalonline.utils.UploadFileUtils
import com.yx.hospitalonline.utils.clearStamp
import com.yx.hospitalonline.utils.clearUser
import com.yx.hospitalonline.utils.download.DownloadAppDialog
import com.yx.hospitalonline.utils.getRyBean
import com.yx.hospitalonline.utils.getStamp
import com.yx.hospitalonline.utils.http.HttpUtils
import com.yx.hospitalonline.utils.log.Logger
import com.yx.hospitalonline.utils.saveStamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * 药师版首页
 *
 */
class YSMainActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.ys_activity_main
    }

    /**
     * True for 2000 ms after the first back press; a second press inside that window exits the
     * app.
     */
    private var isExit = false
    /**
     * The fragment last shown; switchContent compares against it to skip reselection and hides it
     * when another tab takes over.
     */
    private var mCurrentFragment: Fragment? = null

    override fun afterCreate(savedInstanceState: Bundle?) {
        initTabs()
    }

    override fun initEvent() {
        initPermission()
        //连接融云
        getRyBean()?.token?.let { IMManager.getInstance().connectIM(MyAppContext.getInstance(), it) }
        // Registers this activity so eventLogoutBus receives RongLogoutEvent on the main thread.
        RxBus.getDefault().register(this)

        checkUpdateApp()

        //上传印章图片
        val info = CommonUtils.getStampPic(mActivity)
        if (info.isNotEmpty()) {
            // Uploads only when a local stamp picture exists and no stamp URL is saved yet, so a
            // successful upload is not repeated on later launches.
            if (getStamp().isNullOrEmpty()) {
                uploadStamp(info)
            }
        }

    }

    private fun initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission requests exist only from Android 6.0 (M) onward; earlier versions
            // grant permissions at install.
            PermissionUtils.permission(PermissionConstants.STORAGE).request()
        }
    }

    private fun initTabs() {
        //默认选中第一个
        findViewById<RadioButton>(R.id.rb_message).isChecked = true
        switchContent(TabUtils.YSFragmentTab.HOEM)
        findViewById<RadioGroup>(R.id.rg_tab).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_message -> {
                    //首页
                    switchContent(TabUtils.YSFragmentTab.HOEM)
                }
                R.id.rb_mine -> {
                    //我的
                    switchContent(TabUtils.YSFragmentTab.MINE)
                }

            }
        }

    }

    private fun switchContent(fragmentTab: TabUtils.YSFragmentTab) {
        val fm = supportFragmentManager
        // The tab's tag is the lookup key, so each tab's fragment is created at most once and
        // reused afterwards.
        var fragment = fm.findFragmentByTag(fragmentTab.tag)
        val transaction = fm.beginTransaction()
        if (fragment == null) {//如果fragment为空,则创建一个并添加到界面上
            try {
                // Reflection needs a no-argument constructor on the tab's class; if creation
                // fails, fragment stays null and nothing is added or shown.
                fragment = fragmentTab.cls.newInstance() as Fragment
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (fragment != null) {
                transaction.add(R.id.content_frameLayout, fragment, fragmentTab.tag)
            }
        } else {//如果fragment不为空,判断当前fragment是否是要显示的fragment,如果是则不处理,否则进行切换.
            // Reselecting the visible tab returns before anything is committed, so the screen does
            // not change.
            if (mCurrentFragment == fragment) {
                return
            }
        }
        if (fragment != null) {
            transaction.show(fragment)
        }
        //提交事务
        transaction.commit()
        //隐藏当前一个fragment
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment!!)
        }
        // Becomes null only if creation failed, and in that case the next switch has nothing to
        // hide.
        mCurrentFragment = fragment

    }

    /**
     * 上传印章图片
     */
    private fun uploadStamp(info:String?) {
        // The stamp arrives as a Base64 string and is decoded to raw bytes for the upload.
        val byte = Base64.decode(info, Base64.DEFAULT)
        UploadFileUtils.upLoadFile(this, dataLayer, byte, object : UploadFileUtils.OnUpListener {
            override fun onSuccess(url: String) {
                // An empty URL is ignored, which leaves the stamp unsaved so the next launch tries
                // again.
                if (url.isNotEmpty()) {
                    clearStamp()
                    saveStamp(url)
                }
            }
            override fun onError(e:Throwable?) {}
        })
    }

    /**
     * 检测app升级
     */
    private fun checkUpdateApp() {
        showLoading()
        val params = HashMap<String, String>()
        params["service"] = "versionService"
        params["method"] = "getVersionConfig"
        params["verType"] = CommonConfig.REGWAYCODELOGGER

        getData(params, CheckVersionConfigResult::class.java, object : HttpUtils.onNetworkListener {
            override fun onSuccess(successResult: BaseResult<*>?) {
                val versionConfig = (successResult as CheckVersionConfigResult).versionConfig
                versionConfig?.apply {
                    VER_VALUE?.let {
                        // VER_VALUE is a string parsed as a number and compared with the fixed
                        // 54.0. For example, "55" gives 55.0, which is greater, so the update flow
                        // starts, while "54" only logs that the app is current.
                        if (54.0 < it.toDouble()) {
                            //有新版本
                            PermissionTool.requestPermission(mActivity,
                                object : PermissionTool.PermissionQuestListener {
                                    override fun onGranted() {
                                        // Storage permission is requested first because the dialog
                                        // downloads the package; without a URL only a toast is
                                        // shown.
                                        if (versionConfig.VER_URL.isNullOrBlank()) {
                                            toast("更新错误，url为空")
                                        } else {
                                            val downloadAppDialog = DownloadAppDialog()
                                            val bundle = Bundle().apply {
                                                putString("UPDATE_TITLE", "软件更新 V" + versionConfig.VER_NAME)
                                                putString("UPDATE_URL", versionConfig.VER_URL)
                                                putString("UPDATE_CONTENT", versionConfig.REMARK)
                                                // Passed through unchanged; DownloadAppDialog
                                                // decides how the value is interpreted.
                                                putString("FORCE_UPDATE", versionConfig.FORCE_UPDATE)//强制更新
                                            }
                                            downloadAppDialog.arguments = bundle
                                            downloadAppDialog.show(supportFragmentManager, "download_dialog")
                                        }
                                    }

                                    override fun onDenied(data: List<String>) {
                                    }

                                    override fun onAlwaysDeniedData(): String? {
                                        return "需要打开文件权限"
                                    }

                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        } else {
                            Logger.d("已经最新版")
                        }
                    }
                }
            }

            override fun onError() {
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    /**
     * 退出回到登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventLogoutBus(event: RongLogoutEvent) {
        if (event.isOut) {
            // The time this device received the event, formatted to the minute for the message.
            val current = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(System.currentTimeMillis()))
            // Shown on whichever activity is on top, not necessarily this one, and
            // setCancelable(false) forces the user to choose a button.
            MessageDialog.show(RxActivityTool.currentActivity() as AppCompatActivity, "下线通知", "您的账号于" + current + "在另一台手机登录。如非本人操作，则密码可能已泄露，建议您立即修改密码。", "确定", "取消")
                .setOnOkButtonClickListener { dialog, v ->
                    dialog.doDismiss()
                    // Confirm clears the stored user, logs out of IM and opens login while
                    // finishing all other activities.
                    clearUser()
                    IMManager.getInstance().IMLogOut()
                    RxActivityTool.skipActivityAndFinishAll(mActivity, LoginActivity::class.java)
                    false
                }.setOnCancelButtonClickListener { dialog, v ->
                    dialog.doDismiss()
                    // Cancel closes every activity without clearing the user.
                    RxActivityTool.finishAllActivity()
                    false
                }.setCancelable(false).show()

            // Reset so that a later delivery of this same event object does not show the dialog
            // again.
            event.isOut = false

        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                RxActivityTool.finishAllActivity()
                this.finish()
            } else {
                toast("再按一次退出")
                isExit = true
                // Clears the flag after 2000 ms. For example, presses 1.5 s apart exit the app,
                // while presses 3 s apart only show the toast again.
                Handler().postDelayed({ isExit = false }, 2000)
            }

            // Back is always consumed here, so the default back behavior never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
