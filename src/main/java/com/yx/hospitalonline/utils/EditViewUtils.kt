package com.yx.hospitalonline.utils

import android.widget.EditText
import android.widget.TextView

// Forms of EditUtils.kt's EditText extensions that take the EditText as the first argument.
// A null view (e.g. from findViewById) is skipped.

fun moveSelection(editText: EditText?) {
    editText?.moveSelection()
}

fun setEditFocusable(editText: EditText?) {
    editText?.setEditFocusable()
}

fun addTextChangedAndFilter(editText: EditText?, countView: TextView?, maxLength: Int) {
    if (editText != null && countView != null) {
        editText.addTextChangedAndFilter(countView, maxLength)
    }
}

fun setEditOnEditorActionListener(editText: EditText?, onEditorListener: onEditorListener) {
    editText?.setEditOnEditorActionListener(onEditorListener)
}
