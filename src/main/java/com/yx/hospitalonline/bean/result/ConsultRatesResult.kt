/*
 * Wraps a mutable list of ConsultRatesBean items in a BaseResult<String> and exposes it as a
 * read-only List.
 */
package com.yx.hospitalonline.bean.result

data class ConsultRatesResult(
    val consultRatesList: MutableList<ConsultRatesBean>
) : BaseResult<String>() {
    /**
     * JvmName is required because the consultRatesList property already generates a
     * getConsultRatesList getter on the JVM.
     */
    @JvmName("alias_getConsultRatesList")
    fun getConsultRatesList(): List<ConsultRatesBean> = consultRatesList
}
