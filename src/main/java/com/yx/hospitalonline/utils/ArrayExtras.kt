package com.yx.hospitalonline.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle

// Forms that take the extras as one array rather than as separate pairs.

/** The pairs of the array as a Bundle (as ActivityExt calls it with its bundle array). */
fun toBundle(params: Array<out Pair<String, Any?>>): Bundle = params.toBundle()

/** Opens T with the pairs of the array as extras. */
inline fun <reified T : Activity> Context.startActivity(params: Array<out Pair<String, Any?>>) {
    startWithExtras(T::class.java, params)
}
