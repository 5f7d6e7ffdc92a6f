package com.yx.hospitalonline.utils.span

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.eltalix.xcx.widget.span.KtxTextSizeSpan
import com.eltalix.xcx.widget.span.KtxTypefaceSpan

/**
 * Builds styled text piece by piece for a TextView:
 * KtxSpan().with(tv).text("总计", false).text(" 3", false, textColor = green), then
 * mTextView.text = mSpanBuilder.
 */
class KtxSpan {

    lateinit var mTextView: TextView
    val mSpanBuilder = SpannableStringBuilder()

    fun with(textView: TextView): KtxSpan {
        mTextView = textView
        return this
    }

    /**
     * Appends [text]; with [isNewLine] a line break follows it. [textColor] / [foregroundColor]
     * are colour values (not resource ids), [textSize] is in px (0 keeps the view's size) and
     * [verticalOffset] moves that piece down in px, [typeface] sets a font for the piece.
     */
    fun text(
        text: CharSequence?,
        isNewLine: Boolean = false,
        textColor: Int? = null,
        foregroundColor: Int? = null,
        textSize: Int = 0,
        verticalOffset: Int = 0,
        typeface: Typeface? = null
    ): KtxSpan {
        if (!text.isNullOrEmpty()) {
            val start = mSpanBuilder.length
            mSpanBuilder.append(text)
            val end = mSpanBuilder.length
            (textColor ?: foregroundColor)?.let {
                mSpanBuilder.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (textSize > 0 || (verticalOffset != 0 && this::mTextView.isInitialized)) {
                val size = if (textSize > 0) textSize else mTextView.textSize.toInt()
                mSpanBuilder.setSpan(KtxTextSizeSpan(size, verticalOffset), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            typeface?.let {
                mSpanBuilder.setSpan(KtxTypefaceSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (isNewLine) {
            mSpanBuilder.append("\n")
        }
        return this
    }
}
