package com.yx.hospitalonline.tencent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.liteav.login.ProfileManager;
import com.tencent.liteav.login.model.UserModel;

/**
 * Keeps the signed-in doctor reachable for audio/video calls while the app runs: MainActivity
 * starts it once the call (TRTC) login is done, SettingActivity stops it on logout. Without a call
 * login there is nobody to listen for, so it stops itself.
 */
public class CallService extends Service {

    private static final String TAG = "CallService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "call service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserModel user = ProfileManager.getInstance().getUserModel();
        if (!ProfileManager.getInstance().isLogin() || user == null) {
            Log.i(TAG, "no call login, stopping");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Log.i(TAG, "listening for calls to " + user.userId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "call service stopped");
        super.onDestroy();
    }
}
