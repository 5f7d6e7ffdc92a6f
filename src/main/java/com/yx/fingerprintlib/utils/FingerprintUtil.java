package com.yx.fingerprintlib.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What is enrolled on the phone. When fingerprint login is switched on the library records the
 * enrolled fingerprints; isLocalFingerprintInfoChange then tells whether they were changed since
 * (added or removed), in which case fingerprint login must be switched on again.
 */
public class FingerprintUtil {

    /** Preference key of the recorded fingerprints. */
    public static final String SP_FINGERPRINT_INFO = "sp_fingerprint_info";

    public static FingerprintManager getManager(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHardwareDetected(Context context) {
        FingerprintManager manager = getManager(context);
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager manager = getManager(context);
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * The enrolled fingerprints as text: their ids, sorted and joined ("" when none). Where the
     * ids can't be read, only whether any is enrolled.
     */
    public static String getLocalFingerprintInfo(Context context) {
        FingerprintManager manager = getManager(context);
        if (manager == null) {
            return "";
        }
        try {
            Method method = FingerprintManager.class.getMethod("getEnrolledFingerprints");
            List<?> fingerprints = (List<?>) method.invoke(manager);
            List<String> ids = new ArrayList<>();
            if (fingerprints != null) {
                for (Object fingerprint : fingerprints) {
                    ids.add(String.valueOf(idOf(fingerprint)));
                }
            }
            Collections.sort(ids);
            return ids.isEmpty() ? "" : "ids:" + String.join(",", ids);
        } catch (Exception e) {
            return hasEnrolledFingerprints(context) ? "enrolled" : "";
        }
    }

    private static Object idOf(Object fingerprint) throws Exception {
        for (String name : new String[]{"getBiometricId", "getFingerId"}) {
            try {
                return fingerprint.getClass().getMethod(name).invoke(fingerprint);
            } catch (NoSuchMethodException ignored) {
                // try the other name
            }
        }
        return fingerprint.hashCode();
    }

    /** Records the fingerprints enrolled now. */
    public static void saveLocalFingerprintInfo(Context context) {
        SPUtil.init(context);
        SPUtil.getInstance().putString(SP_FINGERPRINT_INFO, getLocalFingerprintInfo(context));
    }

    public static void clearLocalFingerprintInfo(Context context) {
        SPUtil.init(context);
        SPUtil.getInstance().remove(SP_FINGERPRINT_INFO);
    }

    /**
     * True when fingerprints were recorded and those enrolled now differ from them. Nothing
     * recorded yet (fingerprint login never switched on) is no change.
     */
    public static boolean isLocalFingerprintInfoChange(Context context) {
        SPUtil.init(context);
        String saved = SPUtil.getInstance().getString(SP_FINGERPRINT_INFO);
        if (saved == null || saved.isEmpty()) {
            return false;
        }
        return !saved.equals(getLocalFingerprintInfo(context));
    }
}
