package com.yx.hospitalonline.utils

import android.view.View
import android.view.ViewGroup

/** Click listener as a lambda that receives the clicked view. */
fun View.click(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

/**
 * The same click handler on each of the views, e.g. click(tvLogin) { ... } in a screen. Null views
 * (e.g. from findViewById) are skipped, as in the vararg gone/visible/invisible below.
 */
fun click(vararg views: View?, block: (View) -> Unit) {
    views.forEach { it?.click(block) }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun visible(vararg views: View?) {
    views.forEach { it?.visible() }
}

fun gone(vararg views: View?) {
    views.forEach { it?.gone() }
}

fun invisible(vararg views: View?) {
    views.forEach { it?.invisible() }
}

/** Enables or disables the view and, for a layout, every view inside it. */
fun View.setLayoutEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).setLayoutEnabled(enabled)
        }
    }
}
