/*
 * Adds a list of ListAppBean rows to BaseResult.
 */
package com.yx.hospitalonline.bean.result

data class ListAppResult(
        val rows: List<ListAppBean>
) : BaseResult<Any>() {
    /**
     * Renamed on the JVM so it does not clash with the rows property's getter.
     */
    @JvmName("alias_getRows")
    fun getRows(): List<ListAppBean> = rows
}
