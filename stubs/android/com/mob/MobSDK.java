// Stand-in for the MobSDK core (com.mob), which ShareSDK runs on: it records the application
// context and the user's answer to the privacy policy.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static volatile Context sContext;
    private static volatile Boolean sPolicyGranted;

    private MobSDK() {
    }

    public static void init(Context context) {
        init(context, null, null);
    }

    public static void init(Context context, String appKey, String appSecret) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        sPolicyGranted = granted;
    }

    public static Context getContext() {
        return sContext;
    }

    /** The user's privacy answer; null while none was submitted. */
    public static Boolean getPolicyGrantResult() {
        return sPolicyGranted;
    }
}
