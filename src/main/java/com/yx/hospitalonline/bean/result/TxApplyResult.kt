/*
 * Carries a list of bill records and a list of monthly summaries, both Serializable data classes.
 * Each alias function returns its property unchanged; @JvmName gives it its own JVM name so it
 * does not clash with the getter Kotlin generates for that property.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class TxApplyResult(val infoList: List<BillInfo>,val yearMonth: List<YearMonth>):BaseResult<String>() {
    /**
     * APPLY_AMOUNT is a Double here but a String in BillInfo, so the two same-named aliases return
     * different types.
     */
    data class YearMonth(val ALL_COUNT:String,val APPLY_AMOUNT:Double,val APPLY_TIME:String,val SUCCESS_AMOUNT:String,val SUCCESS_COUNT:String):
        Serializable {
        @JvmName("alias_getAPPLY_AMOUNT")
        fun getAPPLY_AMOUNT(): Double = APPLY_AMOUNT
        @JvmName("alias_getAPPLY_TIME")
        fun getAPPLY_TIME(): String = APPLY_TIME
    }
    /**
     * Only TX_STAFF_BANK_ID and STATUS_NAME are var, so only they can change after construction.
     */
    data class BillInfo(val APPLY_AMOUNT:String,val APPLY_TIME:String,val BANK_NAME:String,val CARD_NO:String,val ID:String,val FAIL_MSG:String,var TX_STAFF_BANK_ID:String,var STATUS_NAME:String):
        Serializable {
        @JvmName("alias_getBANK_NAME")
        fun getBANK_NAME(): String = BANK_NAME
        @JvmName("alias_getCARD_NO")
        fun getCARD_NO(): String = CARD_NO
        @JvmName("alias_getFAIL_MSG")
        fun getFAIL_MSG(): String = FAIL_MSG
        @JvmName("alias_getSTATUS_NAME")
        fun getSTATUS_NAME(): String = STATUS_NAME
        @JvmName("alias_getAPPLY_TIME")
        fun getAPPLY_TIME(): String = APPLY_TIME
        @JvmName("alias_getAPPLY_AMOUNT")
        fun getAPPLY_AMOUNT(): String = APPLY_AMOUNT
    }
}
