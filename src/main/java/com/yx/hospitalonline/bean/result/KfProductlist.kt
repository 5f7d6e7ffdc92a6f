/*
 * Serializable product record; all fields, price and stock included, are strings defaulting to
 * empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class KfProductlist(
        val ID: String = "",
        val PRICE: String = "",
        val PRODUCT_NAME: String = "",
        val SERVICE_LEN: String = "",
        val STOCK: String = ""
) : Serializable
