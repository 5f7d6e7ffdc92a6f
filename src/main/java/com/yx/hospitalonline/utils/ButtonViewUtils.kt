/*
 * Ties a Button's enabled state to a group of text fields. The button starts disabled, and a
 * single shared TextWatcher re-checks every field after any change to any of them.
 */
package com.yx.hospitalonline.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

/**
 * 扩展button添加多个EditText，根据输入状态决定自身可用性
 *
 * 记得清除监听
 */
fun Button.addEnabledListener(vararg edits: EditText) {
    val button = this
    //默认禁用
    isEnabled = false
    val watcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // The button is enabled only when all fields are non-empty: with two fields where one
            // is blank, the result is false. A field holding only spaces counts as non-empty.
            button.isEnabled = edits.all { it.text.isNotEmpty() }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
    edits.forEach {
        it.addTextChangedListener(watcher)
    }


}

fun Button.addEnabledForTextListener(vararg mTvViews: TextView) {
    val button = this
    //默认禁用
    isEnabled = false
    val watcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // Applies the same rule to TextViews, so text set from code also updates the button.
            button.isEnabled = mTvViews.all { it.text.isNotEmpty() }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }
    mTvViews.forEach {
        it.addTextChangedListener(watcher)
    }


}
