/*
 * Holds account figures as nullable strings that default to empty, plus a required bindCards list
 * of nested BindCardBean entries.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class AccountInfoResult(
    val presentationRate: String? = "",
    val balance: String? = "",
    val isWithdraw: String? = "",
    val payPwd: String? = "",
    val withdrawMoney: String? = "",
    val staffNums: String? = "",
    val staffRank: String? = "",
    val bindCards: List<BindCardBean>,
) : BaseResult<String>() {
    /**
     * One bound card entry; it declares Serializable itself, and its six nullable fields default
     * to empty.
     */
    data class BindCardBean(
        val CARD_ID: String? = "",
        val CARD_NO: String? = "",
        val CARD_NAME: String? = "",
        val NAME_CN: String? = "",
        val MOBILE: String? = "",
        val ID_CARD: String? = "",
    ) : Serializable {

    }
}
