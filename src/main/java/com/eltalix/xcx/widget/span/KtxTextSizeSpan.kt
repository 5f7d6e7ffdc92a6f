/*
 * Draws a run of text at its own pixel size, moved down by a fixed offset. getSize copies the
 * layout's paint with the new size, keeps that copy in mPaint, and widens the line metrics only
 * when the new size is the larger one. draw reuses mPaint, so it relies on getSize having run
 * first.
 */
package com.eltalix.xcx.widget.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * desctription 拓展TextSize span优化
 */
class KtxTextSizeSpan(val textSize: Int, val verticalOffset: Int) : ReplacementSpan() {

    private lateinit var mPaint: Paint

    override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
    ): Int {
        mPaint = Paint(paint)
        mPaint.textSize = textSize.toFloat()
        // Smaller sizes leave fm untouched, so the line keeps its height: 30 on a 40 paint changes
        // nothing, while 50 takes the ascent, descent, top and bottom of the 50 paint.
        if (fm != null && textSize > paint.textSize) {
            val newMetrics = mPaint.fontMetricsInt
            fm.descent = newMetrics.descent
            fm.ascent = newMetrics.ascent
            fm.top = newMetrics.top
            fm.bottom = newMetrics.bottom
        }
        return mPaint.measureText(text, start, end).toInt()
    }


    /**
     *@description 重写ReplacementSpan 方法实现 TextSizeSpan
     * 为解决垂直对齐，TextSize对行高的影响
     */
    override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
    ) {
        canvas.drawText(text,start,end,x,y+verticalOffset.toFloat(),mPaint)
    }
}
