/*
 * Models an order-income response: rows holds Row entries, and year holds a Year with the same
 * four nullable string fields; all default to empty strings and are Serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class OrderInfoResult(
    val rows: List<Row>,
    val year: Year
) : BaseResult<String>() {
    data class Row(
        val dateMonth: String? = "",
        val incomeMoney: String? = "",
        val orderMoney: String? = "",
        val refundOrderMoney: String? = ""
    ) : Serializable {
        /**
         * JvmName gives these functions distinct JVM names so they don't clash with the property
         * getters Kotlin already generates.
         */
        @JvmName("alias_getDateMonth")
        fun getDateMonth(): String? = dateMonth
        @JvmName("alias_getOrderMoney")
        fun getOrderMoney(): String? = orderMoney
        @JvmName("alias_getIncomeMoney")
        fun getIncomeMoney(): String? = incomeMoney
    }

    data class Year(
        val dateMonth: String? = "",
        val incomeMoney: String? = "",
        val orderMoney: String? = "",
        val refundOrderMoney: String? = ""
    ) : Serializable
}
