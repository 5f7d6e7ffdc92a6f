package com.yx.hospitalonline.ui.inspection

import android.widget.EditText

/** The text typed into this box, as a String. */
internal fun EditText.getEditText(): String = text.toString()
