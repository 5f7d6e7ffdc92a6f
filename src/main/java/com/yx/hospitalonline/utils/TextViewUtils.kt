/*
 * Extension functions on TextView and CircleTextView: adding a coloured suffix through KtxSpan,
 * enabling a view only while every one of a set of EditTexts has text, mapping a gender code to a
 * label and background colour, and placing one compound drawable on one side.
 */
package com.yx.hospitalonline.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.yx.hospitalonline.R
import com.yx.hospitalonline.utils.span.KtxSpan
import com.yx.hospitalonline.view.CircleTextView

/*
设置文字，颜色不同
 */
fun TextView.setTextforegroundColor(content: String, colorText: String, colorValue: Int = R.color.colorGreen) {
    // content is added as plain text, then colorText is appended after one space in the colour
    // resolved from colorValue, and the built mSpanBuilder is assigned to the view; for example
    // ("Age:", "30") shows "Age: 30" with " 30" coloured.
    val span = KtxSpan().with(this)
    span.text(content, false)
    span.text(" $colorText", false, textColor = ktColor(context, colorValue))
    span.mTextView.text = span.mSpanBuilder
}

/**
 * Builds the same two spans as the overload above.
 */
fun TextView.setTextforegroundColor(content: String, contentTextSize: Int, colorText: String, colorValue: Int = R.color.colorGreen) {
    val span = KtxSpan().with(this)
    span.text(content, false)
    span.text(" $colorText", false, textColor = ktColor(context, colorValue))
    span.mTextView.text = span.mSpanBuilder
}

/*
当所有EditText被设置字符时，TextView可点击
 */
fun TextView.addEnabledListener(vararg edits: EditText) {
    // The watcher reacts only to later edits, so text already in the fields leaves the view
    // disabled until one of them changes.
    isEnabled = false
    // One watcher instance is shared by all fields, so a change in any field rechecks every field.
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

            // The loop stops at the first empty field, so the view is enabled only when every
            // field has text.
            var isEN = false
            for(editText in edits){
                if(editText.text.isEmpty()){
                    isEnabled = false
                    isEN = false
                    break
                } else {
                    isEN = true
                }
            }
            isEnabled = isEN
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    for(editText in edits){
        editText.addTextChangedListener(textWatcher)
    }
}

/*
性别转换   "1","男" "color528CFF"  "2","女" "colorFE6A78"
 */
fun CircleTextView.genderConver(gender:String?){
    // A null gender leaves the view untouched; a code other than "1" or "2" shows 未知 with the same
    // background colour as "2".
    gender?.let {
        when(gender){
            "1" -> {setText("男");setBackColor(ktColor(context, R.color.color528CFF))}
            "2" -> {setText("女");setBackColor(ktColor(context, R.color.colorFE6A78))}
            else -> {setText("未知");setBackColor(ktColor(context, R.color.colorFE6A78))}
        }
    }
}

/*左*/
fun TextView.setDrawableLeft(drawable: Int) {
    // drawable is a resource id and 0 clears a side, so each of these setters also removes
    // drawables already set on the other three sides.
    this.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)

}
/*上*/
fun TextView.setDrawableTop(drawable: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0)
}
/*右*/
fun TextView.setDrawableRight(drawable: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
}

/*下*/
fun TextView.setDrawableBottom(drawable: Int) {
    this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawable)

}
