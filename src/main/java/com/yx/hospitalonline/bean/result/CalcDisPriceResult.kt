/*
 * Result type carrying one string, calcPrice, on top of BaseResult<String>; numeric use needs
 * parsing.
 */
package com.yx.hospitalonline.bean.result

data class CalcDisPriceResult(
    val calcPrice: String
) : BaseResult<String>()
