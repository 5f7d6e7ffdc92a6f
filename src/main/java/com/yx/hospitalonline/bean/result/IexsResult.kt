/*
 * Models a result holding a list of transaction records, along with count, total and period-sum
 * values as strings, on top of BaseResult<String>. Each record is Serializable, and FLAG is its
 * only mutable field.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class IexsResult(
        // 交易记录
        val resultMapList: List<IexsBean>,
        val resultCount: String,
        val total: String,
        val periodSum: String
) :BaseResult<String>(){
    /**
     * FLAG defaults to false and is the only var, so callers can toggle it on a record; every
     * other field is read-only.
     */
    data class IexsBean (
            var FLAG: Boolean = false,
            val IEX_ID: String? = "",
            val IEX_NAME: String? = "",
            val PAY_WAY_NAME: String? = "",
            val SRC_TYPE: String? = "",
            val SRC_TYPE_STR: String? = "",
            val UPDATE_TIME_STR: String = "",
            val FROM_USER_NAME: String? = "",
            val FROM_USER_MOBILE: String? = "",
            val IEX_REMARK: String? = "",
            val AMOUNT: String? = "",
            val IEX_TYPE: String? = "",
            val TX_APPLY_ID: String? = "",
            val SERVICE_AMOUNT: String? = "",
            val BANK_CARD: String? = "",
            val BANK_NAME: String? = "",
            val REMARK: String? = "",
            val CREATE_TIME_STR: String? = "",
            val STATUS_STR: String? = ""
    ):Serializable {
        @JvmName("alias_getAMOUNT")
        fun getAMOUNT(): String? = AMOUNT
        @JvmName("alias_getFLAG")
        fun getFLAG(): Boolean = FLAG
        @JvmName("alias_getIEX_REMARK")
        fun getIEX_REMARK(): String? = IEX_REMARK
        @JvmName("alias_getUPDATE_TIME_STR")
        fun getUPDATE_TIME_STR(): String = UPDATE_TIME_STR
    }
}
