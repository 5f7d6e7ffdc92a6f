/*
 * Holds a patient's menstrual history as serializable strings and turns it into one display line.
 * getMeContent picks the text by the menopause flag and draws on getContent, which joins each
 * filled field behind a leading comma that the caller then strips.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

data class MenstrualHistoryBean(
    var isMenopause: String? = "",//是否绝经 1是 2否
    var menopauseDate: String? = "",//绝经时间
    var monthliesDate: String? = "",//末次月经时间
    var monthliesCycle: String? = "",//月经周期
    var monthliesDay: String? = "",//月经天数
    var monthliesAmount: String? = "",//月经量
    var monthliesColor: String? = "",//月经色
    var monthliesClot: String? = "",//月经血块
    var monthliesMenalgia: String? = "",//月经痛经
    var other: String? = ""//其他
) : Serializable {

    /**
     * When isGynaecology is false only other is returned; otherwise a null or unlisted isMenopause
     * value yields an empty string.
     */
    fun getMeContent(isGynaecology: Boolean): String? {
        if (isGynaecology) {
            var content = ""
            when (isMenopause) {
                "1" -> content = if (menopauseDate.isNullOrEmpty() || menopauseDate!!.contains("月")){
                    "已绝经"
                }else{
                    "绝经$menopauseDate"
                }

                "2" -> {
                    content = "未绝经"
                    val realContent = getContent()
                    // The 未绝经 text stays only when getContent is empty; otherwise it is replaced
                    // by the joined fields minus their leading comma.
                    if (!realContent.isNullOrEmpty()) content = realContent.substring(1, realContent.length)
                }
                "" -> {
                    content = getContent()
                    // Example: cycle "28" and days "5" give ",月经周期28,月经天数5", which is trimmed to
                    // "月经周期28,月经天数5".
                    if (content.isNotEmpty() && !content.contains("绝经")) {
                        content = content.substring(1, content.length)
                    }
                }
            }
            return content
        }
        return other
    }

    private fun getContent(): String {
        var content = ""
        if (!monthliesDate.isNullOrEmpty()) {
            // The last-period date is added only if it contains 月; any other non-empty value is
            // dropped.
            if (monthliesDate!!.contains("月")) content += ",末次月经:${monthliesDate}"
        }
        if (!monthliesCycle.isNullOrEmpty()) content += ",月经周期${monthliesCycle}"
        if (!monthliesDay.isNullOrEmpty()) content += ",月经天数${monthliesDay}"
        if (!monthliesAmount.isNullOrEmpty()) content += ",月经量${monthliesAmount}"
        if (!monthliesColor.isNullOrEmpty()) content += ",月经颜色${monthliesColor}"
        if (!monthliesClot.isNullOrEmpty()) content += ",月经血块${monthliesClot}"
        if (!monthliesMenalgia.isNullOrEmpty()) content += ",${monthliesMenalgia}痛经"
        return content
    }
}
