/*
 * Holds wallet figures as nullable strings, each defaulting to an empty string.
 */
package com.yx.hospitalonline.bean.result

data class WalletInfoResult (
    val income: String? = "",
    val wallet: String? = "",
    val signStatus: String? = "",
    val applyMoney : String? = "",
    val orderMoney : String? = ""

) : BaseResult<String>()
