/*
 * Pairs a period map with a status. DailyData keeps weekly, mor, noon and afn strings, and its
 * value defaults to "C".
 */
package com.yx.hospitalonline.bean.result

data class VisitPeriodResult(val period: Map<String, String>, val status: String): BaseResult<String>() {
    data class DailyData(
        var weekly: String = "",
        var mor: String = "",
        var noon: String = "",
        var afn: String = "",
        var value: String = "C"
    )
}
