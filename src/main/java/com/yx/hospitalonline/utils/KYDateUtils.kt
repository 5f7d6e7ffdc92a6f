/*
 * Helpers for date strings, epoch timestamps and millisecond durations, all using SimpleDateFormat
 * in the device's default time zone. Parsing assumes the "yyyy-MM-dd HH:mm:ss" pattern, except
 * getDateStr, which uses "yyyy-MM-dd". The three timestampTo* methods take a duration in
 * milliseconds, split it into days, hours and minutes by integer division and remainders, and
 * differ only in how they render short or long spans.
 */
package com.yx.hospitalonline.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 描述：对日期显示格式设置的工具类
 */
object KYDateUtils {

    /**
     * 将数据库查询到的String时间转换成向往显示的时间类型
     * 将原时间存储格式为"yyyy-MM-dd HH:mm:ss"的日期 强转成 自定义的格式
     */
    fun stringToDataString(dateString: String, dateFormat: String): String {
        //把string转换成Date
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // This input is parsed with the fixed pattern only; the caller's dateFormat is used just
        // for output.
        val date = inputFormat.parse(dateString)
        //把date转换成你想要的格式
        val outputFormat = SimpleDateFormat(dateFormat)
        return outputFormat.format(date)
    }

    /**
     * 日期格式字符串转换成时间戳
     *
     * @param dateString 字符串日期，格式 yyyy-MM-dd HH:mm:ss
     * @return 时间戳
     */
    fun dateToStamp(dateString: String): Long {
        // An empty string gives 0 instead of a parse attempt.
        if (StringUtils.isEmpty(dateString))
            return 0L
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Returns epoch milliseconds for that local time.
        return format.parse(dateString).time
    }

    /**
     * 时间戳转换成时间
     */
    fun timestampToString(date: Long): String {
        val ZM_DAY = (24 * 60 * 60 * 1000).toLong()// 天
        val ZM_HOUR = (60 * 60 * 1000).toLong()// 小时
        val ZM_MINUTE = (60 * 1000).toLong()// 分钟
        val ZM_SECOND = (1 * 1000).toLong()// 秒
        var day: Long = 0
        var hour: Long = 0
        var min: Long = 0
        var sencond: Long = 0
        // Trace for 90,061,000 ms: day = 1, dayM = 3,661,000, hour = 1, the remainder after hours
        // is 61,000, min = 1, so the result is "1天 1小时 1分".
        day = date / ZM_DAY// 天
        var dayM = date % ZM_DAY//去掉天 剩余的毫秒数
        hour = dayM / ZM_HOUR// //小时
        // Taking the remainder of the whole duration by an hour gives the same minutes as taking
        // it of dayM, since a day is a whole number of hours.
        var hourM = date % ZM_HOUR//去掉小时 剩余的毫秒数
        min = hourM / ZM_MINUTE
        var minM = date % ZM_MINUTE//去掉分钟 剩余的毫秒数
        sencond = minM / ZM_SECOND
        return when {
            day >= 1 -> {
                day.toString() + "天 " + hour + "小时 " + min + "分"
            }
            // Spans under one minute, and negative ones whose truncated parts are all ≤ 0, give
            // the fixed one-minute text.
            hour <= 0 && min <= 0
            -> {
                "订单将在一分钟"
            }
            else -> {
                hour.toString() + "小时 " + min + "分"
            }
        }
    }

    /**
     * 时间戳转换成时间
     */
    fun timestampToStringForHL(date: Long): String {
        val ZM_DAY = (24 * 60 * 60 * 1000).toLong()// 天
        val ZM_HOUR = (60 * 60 * 1000).toLong()// 小时
        val ZM_MINUTE = (60 * 1000).toLong()// 分钟
        val ZM_SECOND = (1 * 1000).toLong()// 秒
        var day: Long = 0
        var hour: Long = 0
        var min: Long = 0
        var sencond: Long = 0
        day = date / ZM_DAY// 天
        var dayM = date % ZM_DAY//去掉天 剩余的毫秒数
        hour = dayM / ZM_HOUR// //小时
        var hourM = date % ZM_HOUR//去掉小时 剩余的毫秒数
        min = hourM / ZM_MINUTE
        var minM = date % ZM_MINUTE//去掉分钟 剩余的毫秒数
        sencond = minM / ZM_SECOND
        return when {
            day >= 1 -> {
                day.toString() + "天 " + hour + "小时 " + min + "分"
            }
            hour <= 0 && min <= 0
            -> {
                // Here a sub-minute span renders as "0小时 1分" instead of the fixed text.
                hour.toString() + "小时 " + "1分"
            }
            else -> {
                hour.toString() + "小时 " + min + "分"
            }
        }
    }

    /**
     * 时间戳转换成时间
     */
    fun timestampToHourString(date: Long): String {
        val ZM_DAY = (24 * 60 * 60 * 1000).toLong()// 天
        val ZM_HOUR = (60 * 60 * 1000).toLong()// 小时
        val ZM_MINUTE = (60 * 1000).toLong()// 分钟
        val ZM_SECOND = (1 * 1000).toLong()// 秒
        var day: Long = 0
        var hour: Long = 0
        var min: Long = 0
        var sencond: Long = 0
        day = date / ZM_DAY// 天
        var dayM = date % ZM_DAY//去掉天 剩余的毫秒数
        hour = dayM / ZM_HOUR// //小时
        var hourM = date % ZM_HOUR//去掉小时 剩余的毫秒数
        min = hourM / ZM_MINUTE
        var minM = date % ZM_MINUTE//去掉分钟 剩余的毫秒数
        sencond = minM / ZM_SECOND
        return when {
            // Any span of a day or more is capped at the text "24小时".
            day >= 1 -> {
                "24小时"
            }
            // Under an hour only minutes are shown, with 0 or 1 minute both rendered as "1分钟". For
            // example, 2,700,000 ms gives "45分钟".
            hour <= 0 -> {
                if (min <= 1) "1分钟" else "${min}分钟"
            }
            else -> {
                // Minutes are dropped here, so 5,400,000 ms renders as "1小时".
                hour.toString() + "小时"
            }
        }
    }

    /**
     *
     * 获取当前日期的字符串格式
     */
    fun getCurrentTime(dateStye: DateStyle): String {
        // The pattern comes from the DateStyle's value and is applied to the current time.
        val dateFormat = SimpleDateFormat(dateStye.value)
        val time = System.currentTimeMillis()
        return dateFormat.format(Date(time))
    }

    /**
     *
     * 判断订单是否结束
     */
    fun orderFinish(date: Long): Boolean {
        // `date` is epoch milliseconds; the order counts as finished only once more than 24 hours
        // have passed since it.
        val ZM_DAY = (24 * 60 * 60 * 1000).toLong()// 天
        val finishDate = date + ZM_DAY
        return finishDate < System.currentTimeMillis()
    }

    /*
     * nowDate 早于 compareDate 时返回 true，否则返回 false；
     * 任一参数为空时返回 true
     */
    fun compareDate(nowDate: String?, compareDate: String?): Boolean {
        // A null or empty argument short-circuits to true, before any parsing.
        if (nowDate.isNullOrEmpty() || compareDate.isNullOrEmpty()) return true
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var isBefore: Boolean = false
        try {
            val bijiao: Date = sdf.parse(nowDate)
            val con: Date = sdf.parse(compareDate)
            // Equal times give false, because before() is strict.
            isBefore = bijiao.before(con)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A parse failure is logged and leaves the result false.
        return isBefore
    }

    fun getDateStr(day: String, dayAddNum: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        try {
            date = sdf.parse(day)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Adds whole days of 86,400,000 ms each; a negative dayAddNum moves the date backwards.
        date = Date(date!!.time + dayAddNum * 24 * 60 * 60 * 1000)
        return SimpleDateFormat("yyyy-MM-dd").format(date)
    }
}
