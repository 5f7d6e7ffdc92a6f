// Stand-in for the Rong Cloud push SDK (io.rong.push.RongPushClient): vendor push (Huawei HMS) is a
// device service that does not exist here, so the update request is only logged.
package io.rong.push;

import android.app.Activity;
import android.util.Log;

public class RongPushClient {
    private static final String TAG = "RongPushClient";

    public static void resolveHMSCoreUpdate(Activity activity) {
        Log.i(TAG, "resolveHMSCoreUpdate: no HMS core on this device, nothing to update");
    }
}
