package com.yx.hospitalonline.utils;

import android.content.res.Resources;

/**
 * Unit conversion against the screen density of the device.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /** dp to whole pixels, rounded: 2dp at density 3 gives 6. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
