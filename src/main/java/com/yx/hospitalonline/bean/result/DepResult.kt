/*
 * Holds a list of department records on top of BaseResult<String>; each record stores every field
 * as a String.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class DepResult(
    val depList: List<DepBean>
) : BaseResult<String>() {

    /**
     * Implements Serializable; every field is a nullable String defaulting to empty, so callers
     * must handle both null and empty.
     */
    data class DepBean(
        val AGE_LIMIT: String? = "",
        val DEP_CODE: String? = "",
        val DEP_ID: String? = "",
        val DEP_NAME: String? = "",
        val HAS_DUTY: String? = "",
        val IS_COMMEND: String? = "",
        val IS_LEAF: String? = "",
        val NODE_LEVEL: String? = "",
        val ORG_ID: String? = "",
        val ORG_NAME: String? = "",
        val ORG_SHORT_NAME: String? = "",
        val ROW_ID: String? = "",
        val SEX_LIMIT: String? = "",
        val SORT_RANK: String? = "",
        val STANDARD_DEP_CODE: String? = "",
        val STATUS: String? = ""
    ) : Serializable
    /**
     * JvmName avoids a JVM signature clash with the getter Kotlin generates for the depList
     * property.
     */
    @JvmName("alias_getDepList")
    fun getDepList(): List<DepBean> = depList
}
