/*
 * Pairs a list of hospitals with their count as text, under BaseResult with a String type
 * argument.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class HospitalResult(
        val orgList: List<Hospital>,
        var orgCount: String
) : BaseResult<String>() {
    /**
     * Each field is nullable and becomes an empty string when left out of the constructor.
     */
    data class Hospital(
            val ORG_ID: String? = "",//医院ID
            val REG_FUND: String? = "",
            val HAS_SYX: String? = "",
            val ORG_NAME: String? = "",
            val ORG_GRADE_NAME: String? = "",
            val LICENSE_NO: String? = "",
            val HAS_TODAY_FSD: String? = "",
            val REG_NUM: String? = "",
            val ORG_REMARK: String? = "",
            val SORT_RANK: String? = "",
            val HAS_REG_CONFIRM: String? = ""
    ) : Serializable
}
