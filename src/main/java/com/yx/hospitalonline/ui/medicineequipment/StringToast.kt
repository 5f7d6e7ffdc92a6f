package com.yx.hospitalonline.ui.medicineequipment

import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.utils.toast

/**
 * Shows this text as a short toast (the store screens write "数量最小1".toast()). It uses the
 * application context, so it works without a screen at hand.
 */
fun String.toast() {
    MyAppContext.getInstance().toast(this)
}
