package com.yx.hospitalonline.ui.person

import android.app.Activity
import android.content.Context
import com.yx.hospitalonline.MyAppContext
import com.yx.hospitalonline.utils.RxActivityTool
import com.yx.hospitalonline.utils.startWithExtras

/**
 * Opens this screen without extras (SettingActivity writes ModifyPswActivity::class.java
 * .startActivity()). It is opened from the screen on top; with no screen open, from the
 * application in a new task.
 */
fun Class<out Activity>.startActivity() {
    val context: Context = RxActivityTool.currentActivity() ?: MyAppContext.getInstance()
    context.startWithExtras(this, emptyArray())
}
