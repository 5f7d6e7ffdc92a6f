/*
 * Serializable holder for message extra fields, with one JVM-renamed getter for userId.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

data class IMPreExtraBean(
        var userId: String? = "",
        var fromType: String? = "",
        var fromSrc: String? = "",
        var p_id: String = "",
        var diagnose: String = "",
        var doctorAdvice: String = "",
        var inquiryTime: String = "",
        var diagnosisType: String = "",
        var handleSuggestion: String = ""
) : Serializable {
    /**
     * The JVM name keeps this from clashing with the getter Kotlin generates for the userId
     * property.
     */
    @JvmName("alias_getUserId")
    fun getUserId(): String? = userId
}
