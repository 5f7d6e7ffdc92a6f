package com.yx.fingerprintlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fingerprint library's own preferences (file "fingerprint_sp"): the remembered account
 * (USER_ACCOUNT, USER_ICON, USER_UNIQUE_ID), the fingerprint login switch and what the library
 * stores for it. init(context) is called by the app at start; until then the running application
 * is looked up.
 */
public class SPUtil {

    private static final String FILE_NAME = "fingerprint_sp";

    @SuppressLint("StaticFieldLeak")
    private static volatile SPUtil sInstance;
    private static Context sContext;

    private final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Binds the preferences to the application; a new application (a new process) starts over. */
    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            synchronized (SPUtil.class) {
                if (app != sContext) {
                    sContext = app;
                    sInstance = null;
                }
            }
        }
    }

    public static SPUtil getInstance() {
        if (sInstance == null) {
            synchronized (SPUtil.class) {
                if (sInstance == null) {
                    sInstance = new SPUtil(context());
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        if (sContext == null) {
            try {
                sContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("SPUtil.init(context) has not been called", e);
            }
        }
        return sContext;
    }

    /** The stored text, "" when there is none. */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public SPUtil putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public SPUtil putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
        return this;
    }

    public SPUtil remove(String key) {
        mPreferences.edit().remove(key).apply();
        return this;
    }
}
