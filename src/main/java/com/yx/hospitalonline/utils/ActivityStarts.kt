package com.yx.hospitalonline.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/*
 * Opening screens with extras given as pairs ("key" to value). The screens of the app call these
 * under several names; all of them go through startWithExtras. A request code of 0 or more asks
 * for a result (only from an Activity); -1 opens the screen without one. From a Context that is
 * not an Activity the screen opens in a new task.
 */

fun Context.startWithExtras(cls: Class<*>, params: Array<out Pair<String, Any?>>, requestCode: Int = -1) {
    val intent = Intent(this, cls)
    if (params.isNotEmpty()) {
        intent.putExtras(params.toBundle())
    }
    if (this is Activity) {
        if (requestCode >= 0) startActivityForResult(intent, requestCode) else startActivity(intent)
    } else {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

/** From a fragment: opened through its activity; nothing happens while it is detached. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    activity?.startWithExtras(T::class.java, params)
}

inline fun <reified T : Activity> Context.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params, requestCode)
}

/**
 * Only a request code. This exact form is preferred over ActivityExt's
 * startActivityForResult(flag, bundle, requestCode), which would read the number as a flag.
 */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int) {
    startWithExtras(T::class.java, emptyArray(), requestCode)
}

/** Without a request code: the screen opens with no result expected. */
inline fun <reified T : Activity> Context.startActivityForResult(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

/**
 * From a fragment the request goes through its activity, so the result arrives in the activity's
 * onActivityResult with the same request code.
 */
inline fun <reified T : Activity> Fragment.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    activity?.startWithExtras(T::class.java, params, requestCode)
}

/** The screen given as a class instead of a type argument. */
fun Context.startActivityForResult(cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) {
    startWithExtras(cls, params, requestCode)
}

inline fun <reified T : Activity> Context.start(vararg params: Pair<String, Any?>, requestCode: Int = -1) {
    startWithExtras(T::class.java, params, requestCode)
}

fun Context.startAc(ac: Class<out Activity>, requestCode: Int = -1, vararg params: Pair<String, Any?>) {
    startWithExtras(ac, params, requestCode)
}

inline fun <reified T : Activity> Context.startActForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params, requestCode)
}

inline fun <reified T : Activity> Context.startForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params, requestCode)
}

inline fun <reified T : Activity> Context.toActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params, requestCode)
}

inline fun <reified T : Activity> Context.navigateTo(vararg params: Pair<String, Any?>, requestCode: Int = -1) {
    startWithExtras(T::class.java, params, requestCode)
}

inline fun <reified T : Activity> Context.startActivityWithExtra(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

inline fun <reified T : Activity> Context.toActivity(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

inline fun <reified T : Activity> Context.ktStartActivity(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

inline fun <reified T : Activity> Context.openActivity(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

inline fun <reified T : Activity> Context.entryActivity(vararg params: Pair<String, Any?>) {
    startWithExtras(T::class.java, params)
}

fun Context.toActivity(cls: Class<out Activity>, vararg params: Pair<String, Any?>) {
    startWithExtras(cls, params)
}

fun Context.startAnkoActivity(cls: Class<out Activity>, vararg params: Pair<String, Any?>) {
    startWithExtras(cls, params)
}

fun Context.goTo(cls: Class<out Activity>, vararg params: Pair<String, Any?>) {
    startWithExtras(cls, params)
}

fun Context.jump(cls: Class<out Activity>, vararg params: Pair<String, Any?>) {
    startWithExtras(cls, params)
}
