package com.yx.hospitalonline.utils

/**
 * Date patterns used with KYDateUtils.getCurrentTime; value is the SimpleDateFormat pattern.
 */
enum class DateStyle(val value: String) {
    YYYY_MM_DD("yyyy-MM-dd"),
    YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
    HH_MM("HH:mm")
}
