// Stand-in for the Baidu Map SDK (com.baidu.mapapi): SDK start-up. There is no map engine here, so
// it only records that the SDK was initialised, the privacy consent and the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context sContext;
    private static volatile boolean sAgreePrivacy;
    private static volatile CoordType sCoordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static boolean isAgreePrivacy() {
        return sAgreePrivacy;
    }
}
