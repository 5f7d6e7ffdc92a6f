/*
 * Holds marriage and childbirth counts as optional strings and turns them into one comma-joined
 * summary. A sex code decides which counts appear. A field counts as present only when
 * StringUtils.isEmpty says it is not empty.
 */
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
        // Any code other than "1", "2" or "3", including null, yields an empty string whatever the
        // fields hold.
        return when (sex) {
            "1" -> {
                var content = ""
                // Code "1" uses only giveBirthCount and other, and ignores pregnancyCount and
                // yieldCount.
                if (!StringUtils.isEmpty(giveBirthCount)) content = "育${giveBirthCount}次"
                // A comma goes before other only when something precedes it, so the text never
                // starts with a comma.
                if (!StringUtils.isEmpty(other)) "$content${if (!StringUtils.isEmpty(content)) ",$other" else other.toString()}" else content
            }
            "2" -> {
                var content = ""
                if (!StringUtils.isEmpty(pregnancyCount)) content = "孕${pregnancyCount}次"
                // Example: pregnancyCount "2", yieldCount "1" and other "x" give "孕2次,产1次,x". With
                // pregnancyCount empty, the result is "产1次,x".
                if (!StringUtils.isEmpty(yieldCount)) {
                    val part = if (!StringUtils.isEmpty(content)) ",产${yieldCount}次" else "产${yieldCount}次"
                    content = "$content$part"
                }
                if (!StringUtils.isEmpty(other)) "$content${if (!StringUtils.isEmpty(content)) ",$other" else other.toString()}" else content
            }
            "3" -> {
                var content = ""
                if (!StringUtils.isEmpty(pregnancyCount)) content = "孕${pregnancyCount}次"
                if (!StringUtils.isEmpty(yieldCount)) {
                    val part = if (!StringUtils.isEmpty(content)) ",产${yieldCount}次" else "产${yieldCount}次"
                    content = "$content$part"
                }
                // Code "3" appends giveBirthCount after the pregnancy and yield counts, always in
                // this fixed order.
                if (!StringUtils.isEmpty(giveBirthCount)) {
                    val part = if (!StringUtils.isEmpty(content)) ",育${giveBirthCount}次" else "育${giveBirthCount}次"
                    content = "$content$part"
                }
                if (!StringUtils.isEmpty(other)) "$content${if (!StringUtils.isEmpty(content)) ",$other" else other.toString()}" else content
            }
            else -> {
                ""
            }
        }
    }
}
