/*
 * Models a clinical-remark response holding a non-null list of remark beans, each field a nullable
 * String defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

data class ClinicalRemarkResult(val remarks: List<ClinicalRemarkBean>) : BaseResult<String>() {

    data class ClinicalRemarkBean(
            val STAFF_USER_ID: String? = "",
            val USER_ID: String? = "",
            val ID: String? = "",
            val CREATE_TIME: String? = "",
            val REL_ID: String? = "",
            val PICS: String? = "",
            val REMARK: String? = ""
    )
    /**
     * The JVM name avoids clashing with the getRemarks getter Kotlin already generates for the
     * remarks property.
     */
    @JvmName("alias_getRemarks")
    fun getRemarks(): List<ClinicalRemarkBean> = remarks
}
