package com.yx.hospitalonline.utils

/**
 * Called by EditText.setEditOnEditorActionListener when the keyboard's send/done/enter key is
 * pressed, typically to start a search.
 */
interface onEditorListener {
    fun onEditor()
}
