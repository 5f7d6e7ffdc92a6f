package com.yx.hospitalonline.utils.log;

import android.util.Log;

/**
 * App log under one tag. Null messages are logged as "null" rather than failing.
 */
public final class Logger {

    private static final String TAG = "HospitalOnline";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
