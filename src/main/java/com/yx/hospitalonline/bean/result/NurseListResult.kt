/*
 * Wraps a list of nurse orders and their count in a BaseResult.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class NurseListResult(val list: List<NurseOrderBean>, val count: Int) : BaseResult<Any>() {
    /**
     * Each order field is a nullable string that defaults to an empty string.
     */
    data class NurseOrderBean(
            val orderTime: String? = "",
            val patientIdCard: String? = "",
            val patientName: String? = "",
            val patientSex: String? = "",
            val payWayCode: String? = "",
            val price: String? = "",
            val productName: String? = "",
            val serviceTime: String? = "",
            val predictTime: String? = "",
            val state: String? = "",
            val addName: String? = "",
            val address: String? = "",
            val serviceNurse: String? = "",
            val tjId: String? = "",
            val patientAge: String? = ""
    ) : Serializable {
        /**
         * JvmName renames this getter on the JVM so it does not clash with the getter Kotlin
         * generates for tjId.
         */
        @JvmName("alias_getTjId")
        fun getTjId(): String? = tjId
    }

    /**
     * Renamed for the same reason, to avoid the generated getter for list.
     */
    @JvmName("alias_getList")
    fun getList(): List<NurseOrderBean> = list
}
