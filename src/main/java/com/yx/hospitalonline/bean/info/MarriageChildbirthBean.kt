package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.utils.StringUtils
import java.io.Serializable

data class MarriageChildbirthBean(
        var other: String? = "",
        var pregnancyCount: String? = "",
        var yieldCount: String? = "",
        var giveBirthCount: String? = ""
) : Serializable {
    // Builds the summary text for the given sex code ("1", "2" or "3")
    fun getMeContent(sex: String?): String {
        // Only "1", "2" and "3" produce text; any other code, null included, yields an empty
        // string.
        return when (sex) {
            "1" -> {
                var mestr = ""
                if (!StringUtils.isEmpty(giveBirthCount)) mestr = "${"育"}${giveBirthCount}次"
                // With giveBirthCount "2" and other "x" this gives "育2次,x".
                if (!StringUtils.isEmpty(other)) "$mestr${if (!StringUtils.isEmpty(mestr)) ",$other" else other.toString()}" else mestr
            }
            "2" -> {
                var localmestr = ""
                if (!StringUtils.isEmpty(pregnancyCount)) localmestr = "${"孕"}${pregnancyCount}次"
                if (!StringUtils.isEmpty(yieldCount)) {
                    // A comma is added only after a pregnancy part, so an empty pregnancyCount
                    // with yieldCount "1" gives "产1次".
                    val conect = if (!StringUtils.isEmpty(localmestr)) ",产${yieldCount}次" else "产${yieldCount}次"
                    localmestr = "$localmestr$conect"
                }
                // other follows the counts after a comma, or stands alone when no count is set.
                if (!StringUtils.isEmpty(other)) "$localmestr${if (!StringUtils.isEmpty(localmestr)) ",$other" else other.toString()}" else localmestr
            }
            "3" -> {
                var localmestr = ""
                if (!StringUtils.isEmpty(pregnancyCount)) localmestr = "${"孕"}${pregnancyCount}次"
                if (!StringUtils.isEmpty(yieldCount)) {
                    val conect = if (!StringUtils.isEmpty(localmestr)) ",产${yieldCount}次" else "产${yieldCount}次"
                    localmestr = "$localmestr$conect"
                }
                if (!StringUtils.isEmpty(giveBirthCount)) {
                    // Parts keep the order 孕, 产, 育: counts "2", "1", "1" give "孕2次,产1次,育1次".
                    val conect = if (!StringUtils.isEmpty(localmestr)) ",育${giveBirthCount}次" else "育${giveBirthCount}次"
                    localmestr = "$localmestr$conect"
                }
                if (!StringUtils.isEmpty(other)) "$localmestr${if (!StringUtils.isEmpty(localmestr)) ",$other" else other.toString()}" else localmestr
            }
            else -> {
                ""
            }
        }
    }
}
