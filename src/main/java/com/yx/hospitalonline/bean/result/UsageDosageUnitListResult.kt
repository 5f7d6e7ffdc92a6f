/*
 * Wraps a list of rows whose fields all have defaults, so a row can be built with no arguments;
 * value starts as "-1" and IS_CHECK as false.
 */
package com.yx.hospitalonline.bean.result

class UsageDosageUnitListResult(val baseList: List<UsageDosageUnitBean>) : BaseResult<String>() {
    data class UsageDosageUnitBean(
        val B_CODE: String? = "",
        val B_ID: String? = "",
        val B_VAL: String? = "",
        var value: String? = "-1",
        var IS_CHECK: Boolean = false,
        var price_value: String? = ""
    ) {
    }
    @JvmName("alias_getBaseList")
    fun getBaseList(): List<UsageDosageUnitBean> = baseList
}
