/*
 * Serializable consultation rate record; every field is non-null with no default, so each must be
 * supplied, and RATES_PRICE is Double.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class ConsultRatesBean(
        val CREATE_TIME: String,
        val DISCOUNT: Int,
        val EXPERT_USER_ID: Int,
        val INFO: String,
        val OP_TIME: String,
        val RATES_ID: Int,
        val RATES_PRICE: Double,
        val RATES_TYPE: String,
        val STAFF_ID: Int,
        val CONDITIONS: String,
        val STATUS: String
) : Serializable
