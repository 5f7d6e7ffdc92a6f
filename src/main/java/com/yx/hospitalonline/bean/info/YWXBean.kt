/*
 * Carries status, message, stamp picture and id list, extending BaseResult typed to itself.
 */
package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.bean.result.BaseResult

/**
 * 文件介绍：YWX 接口返回的 Bean
 */
data class YWXBean(
    var status: String? = "",
    var message: String? = "",
    var stampPic: String? = "",
    var uniqueIds: List<String>
) : BaseResult<YWXBean>() {
    /**
     * JvmName keeps these getters from clashing with the properties' generated JVM getters.
     */
    @JvmName("alias_getStatus")
    fun getStatus(): String? = status
    @JvmName("alias_getMessage")
    fun getMessage(): String? = message
    @JvmName("alias_getUniqueIds")
    fun getUniqueIds(): List<String> = uniqueIds
}
