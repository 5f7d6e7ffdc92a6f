/*
 * Extends BaseResult typed as a List of TxApplyBean; every bean field is a nullable String
 * defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class TxApplyListResult : BaseResult<List<TxApplyListResult.TxApplyBean>>() {

    // 申请总金额 APPLY_AMOUNT 提现成功金额 SUCCESS_AMOUNT 申请时间 APPLY_TIME
    data class TxApplyBean(
        val APPLY_AMOUNT: String? = "",
        val APPLY_TIME: String? = "",
        val SUCCESS_AMOUNT: String? = ""
    ): Serializable {
        /**
         * JvmName gives these getters new bytecode names, avoiding a clash with the
         * Kotlin-generated getters of the same signature.
         */
        @JvmName("alias_getAPPLY_AMOUNT")
        fun getAPPLY_AMOUNT(): String? = APPLY_AMOUNT
        @JvmName("alias_getAPPLY_TIME")
        fun getAPPLY_TIME(): String? = APPLY_TIME
        @JvmName("alias_getSUCCESS_AMOUNT")
        fun getSUCCESS_AMOUNT(): String? = SUCCESS_AMOUNT
    }
}
