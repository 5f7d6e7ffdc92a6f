package com.yx.hospitalonline

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureSelectionConfig
import com.mob.MobSDK
import com.yx.fingerprintlib.utils.SPUtil
import com.yx.hospitalonline.base.CommonConfig
import com.yx.hospitalonline.injection.component.ApplicationComponent
import com.yx.hospitalonline.ui.im.IMManager
import com.yx.hospitalonline.utils.GlideImageEngine

/**
 * The application. At start it builds the injector (ApplicationComponent, so screens get their
 * DataLayer), the utility and fingerprint preferences and the app's own preferences (sp()).
 * The SDKs that may only start after the privacy agreement (MobSDK, IM) start in init(): right
 * away when the agreement was accepted before ("xy" in login_data), else when LoginActivity calls
 * it on acceptance.
 */
class MyAppContext : Application() {

    private lateinit var preferences: Preferences
    private var initialized = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        ApplicationComponent.Instance.init(this)
        Utils.init(this)
        SPUtil.init(this)
        // The picture selector drops its image loader each time its screens close: set it again
        // whenever a screen of the app comes back.
        PictureSelectionConfig.imageEngine = GlideImageEngine
        registerActivityLifecycleCallbacks(object : SimpleActivityCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                PictureSelectionConfig.imageEngine = GlideImageEngine
            }
        })
        preferences = Preferences(getSharedPreferences(CommonConfig.sharedPrefName, MODE_PRIVATE))
        if (SPUtils.getInstance(PRIVACY_PREFS).getBoolean(PRIVACY_ACCEPTED, false)) {
            init()
        }
    }

    /** Starts the SDKs that wait for the privacy agreement; later calls do nothing. */
    fun init() {
        if (initialized) return
        initialized = true
        MobSDK.init(this)
        IMManager.getInstance().init(this)
    }

    /** The app's preferences (user, stamp, phone, IM token, local drafts ...). */
    fun sp(): Preferences = preferences

    /** SharedPreferences with one-call writes; objects are stored as their JSON. */
    class Preferences(private val prefs: SharedPreferences) : SharedPreferences by prefs {

        fun putString(key: String, value: String?) {
            prefs.edit().putString(key, value).apply()
        }

        /** Stores value as JSON; null removes the key. */
        fun putObject(key: String, value: Any?) {
            if (value == null) {
                prefs.edit().remove(key).apply()
            } else {
                putString(key, Gson().toJson(value))
            }
        }
    }

    companion object {
        /** Preferences and key where LoginActivity records the accepted privacy agreement. */
        private const val PRIVACY_PREFS = "login_data"
        private const val PRIVACY_ACCEPTED = "xy"

        private lateinit var instance: MyAppContext

        @JvmStatic
        fun getInstance(): MyAppContext = instance
    }
}

/** Lifecycle callbacks that do nothing unless overridden. */
open class SimpleActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
