/*
 * Maps status codes "A", "B" and "C" onto a TextView's text and background, plus color, elevation
 * and visibility in the edit variant, and checks order codes for "JC". Each mapping is a TextView
 * extension, with plain view-first functions delegating to them.
 */
package com.yx.hospitalonline.utils

import android.os.Build
import android.widget.TextView

import com.yx.hospitalonline.R

object StringConvertUtils {

    /**
     * 检测的项目是否包含"JC"--检验/检查
     */
    fun productHasJc(orderCode: String?): Boolean {
        // Null or empty codes give false; otherwise any occurrence counts, e.g. "XJC01" gives
        // true.
        return if (orderCode == null || orderCode.isEmpty()) {
            false
        } else orderCode.contains("JC")
    }

    /**
     * 根据检验检查状态显示个是内容
     */
    fun TextView.setReportStatus(code: String?, type: String = "1") {
        // Only type "1" is handled, and any other type leaves the view unchanged. An unknown code
        // clears the text but sets the green background.
        if (type == "1") {
            var background = R.drawable.shape_green
            val strResult = when (code) {
                "A" -> {
                    background = R.drawable.shape_cdcdcd
                    "已作废"
                }
                "B" -> {
                    background = R.drawable.shape_fbbc3a
                    "待确认"
                }
                "C" -> "已确认"
                else -> ""
            }
            text = strResult
            setBackgroundResource(background)
        }
    }


    /**
     * 根据检验检查状态显示个是内容
     */
    fun TextView.setReportEditStatus(code: String?, type: String = "1") {
        // Elevation, text color and visibility are reset first, so a view shown earlier for "A" or
        // "C" doesn't keep those changes for another code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = 0f
        }
        setTextColor(context.ktColor(R.color.colorTextBlack))
        visible()
        if (type == "1") {
            var background = R.drawable.shape_green
            val strResult = when (code) {
                "A" -> {
                    background = R.drawable.shape_white_gray_frame
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 3f
                    }
                    setTextColor(context.ktColor(R.color.colorGreen))
                    "重新开单"
                }
                "B" -> {
                    background = R.drawable.shape_cdcdcd
                    "作废"
                }
                "C" -> {
                    // The view is hidden, but its text and green background are still set below.
                    gone()
                    "已确认"
                }
                else -> ""
            }
            text = strResult
            setBackgroundResource(background)
        }
    }




    /** The view passed first, as the adapters call these; same as the extensions here. */
    fun setReportStatus(view: TextView, code: String?) = view.setReportStatus(code)

    fun setReportEditStatus(view: TextView, code: String?) = view.setReportEditStatus(code)

    /**
     * Without JvmName this would clash on the JVM with the extension below, which also compiles to
     * a method taking a TextView and a String.
     */
    @JvmName("alias_JyJcOrderStatus")
    fun JyJcOrderStatus(view: TextView, isUsed: String?) = view.JyJcOrderStatus(isUsed)

    /**
     * 检验检查单状态显示
     */
    fun TextView.JyJcOrderStatus(isUsed: String?) {
        // An unknown code changes nothing, so the view keeps its previous text and background.
        when (isUsed) {
            "A" -> {
                text = "已作废"
                setBackgroundResource(R.drawable.shape_ff6775_3_cor)
            }
            "B" -> {
                text = "待确认"
                setBackgroundResource(R.drawable.shape_fbbc3a_3_cor)
            }
            "C" -> {
                text = "已确认"
                setBackgroundResource(R.drawable.shape_green_3_cor)

            }
            else -> {
            }
        }
    }
}
