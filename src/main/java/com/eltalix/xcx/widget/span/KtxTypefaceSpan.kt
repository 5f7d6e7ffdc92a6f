/*
 * Applies a given Typeface both when text is measured and when it is drawn. If the paint's current
 * typeface has a bold or italic style that the new one lacks, that style is imitated instead. The
 * CREATOR always returns null from createFromParcel, so the typeface is not rebuilt from a Parcel.
 */
package com.eltalix.xcx.widget.span

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * 使用自定义Typeface的span，字体缺少的粗体/斜体用模拟方式补上
 */
class KtxTypefaceSpan(private val newType: Typeface) : TypefaceSpan("") {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        val CREATOR: Parcelable.Creator<KtxTypefaceSpan> =
            object : Parcelable.Creator<KtxTypefaceSpan> {

                override fun newArray(size: Int): Array<KtxTypefaceSpan?> = arrayOfNulls(size)


                override fun createFromParcel(source: Parcel): KtxTypefaceSpan? = null
            }

        private fun applyCustomTypeFace(paint: Paint, tf: Typeface?) {
            if (tf == null) return
            val oldStyle: Int = paint.typeface?.style ?: Typeface.NORMAL
            // These are the styles the old typeface has and tf lacks: an old BOLD_ITALIC (3) with
            // tf ITALIC (2) gives 3 and ~2 = 1, so only bold is faked.
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                // A negative skew slants the glyphs to the right, which imitates italics.
                paint.textSkewX = -0.25f
            }
            paint.typeface = tf
        }
    }

}
