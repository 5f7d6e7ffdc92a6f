/*
 * A text field whose touch handling can be switched off, so it can act as a display for a value
 * picked elsewhere.
 */
package com.yx.hospitalonline.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

/**
 * @Name：ClickEditText
 * @Description：不可点击编辑EditText,用于选择框
 */
class ClickEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var isEdit = true

    /**
     * With isEdit false, touches are reported as unhandled and never reach the field's own focus
     * and cursor handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEdit) {
            return false
        }
        return super.onTouchEvent(event)
    }
}
