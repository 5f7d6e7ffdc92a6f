/*
 * Extension helpers for EditText: making it read-only, routing send, done and Enter to a callback,
 * moving the cursor to the end, showing a live character count, and installing input filters. Each
 * filter helper assigns a new filters array, so it replaces any filters set before rather than
 * adding to them.
 */
package com.yx.hospitalonline.utils

import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import java.util.regex.Pattern

/*
 * EditText 设置不可被编辑
 *
 */
fun EditText.setEditFocusable() {
    isFocusable = false
    isFocusableInTouchMode = false
    // Clearing the key listener stops typing even if focus is later regained, and disabling long
    // click blocks the text selection menu.
    keyListener = null
    isLongClickable = false
}

/*
 * EditText 设置软键盘输入的回调
 *
 */
fun EditText.setEditOnEditorActionListener(onEditorListener: onEditorListener) {
    // Fires for the IME send or done action or a hardware Enter key-down, so the Enter key-up does
    // not fire it a second time; returning false leaves the event unconsumed so default handling
    // still runs.
    setOnEditorActionListener { _, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN) {
            onEditorListener.onEditor()
        }
        false
    }
}

/*
 * EditText 调整光标位置
 * 把光标定位在文字的最后面
 *
 */
fun EditText.moveSelection() {
    if (this.text.toString().isNotEmpty()) {
        this.setSelection(text.toString().length)
    }
}

/*
 * EditText 添加字数改变效果以及设置最大字数
 *
 * mCountTextView：文字个数描述TextView
 * maxLength：最大字数
 *
 */
fun EditText.addTextChangedAndFilter(mCountTextView: TextView, maxLength: Int) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            // The char sequence is the full new text, so "abc" with maxLength 200 shows "3/200";
            // the LengthFilter keeps the count from passing the cap.
            mCountTextView.text = charSequence.length.toString() + "/" + maxLength
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {}
    })
}

/*
 * EditText 添加字数改变效果以及设置最大字数
 *
 * mCountTextView：文字个数描述TextView
 * mCountTextView 新设置了mCountTextView的字体颜色
 * maxLength：最大字数
 *
 */
fun EditText.addTextChangedAndFilter1(mCountTextView: TextView, maxLength: Int) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            // Only the current count sits inside the font tag, so just that number gets the color.
            mCountTextView.text = Html.fromHtml("<font color=\"#333333\">" + charSequence.length.toString() + "</font>" + "/" + maxLength)
        }

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {}
    })
}

/*
 * 表情过滤
 *
 * maxLength：最大字数
 *
 */
fun EditText.inputFilterEmoji(maxLength: Int) {
    filters = arrayOf(
        InputFilter { source: CharSequence?, _, _, _: Spanned?, _, _ ->
            val pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
            // Any inserted chunk containing a match is dropped whole, not just the matching
            // characters; pasting text with one match inserts nothing.
            if (source != null && pattern.matcher(source).find()) return@InputFilter ""
            source.toString()
        },
        InputFilter.LengthFilter(maxLength))
}

/**
 * 数字、限制小数位为2
 *
 */
fun EditText.setNumber2Filters() {
    filters = arrayOf<EditInputFilter>(EditInputFilter())
}

/**
 * 数字、限制小数位为2，用于金额输入
 *
 */
fun EditText.setNumber2FiltersForCash() {
    filters = arrayOf<EditInputFilterForCash>(EditInputFilterForCash())
}
