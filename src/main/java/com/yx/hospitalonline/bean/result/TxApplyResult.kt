package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class TxApplyResult(val infoList: List<BillInfo>,val yearMonth: List<YearMonth>):BaseResult<String>() {
    /**
     * APPLY_AMOUNT is a Double here but a String in BillInfo, so both must be changed together.
     */
    data class YearMonth(val ALL_COUNT:String,val APPLY_AMOUNT:Double,val APPLY_TIME:String,val SUCCESS_AMOUNT:String,val SUCCESS_COUNT:String):
        Serializable
    data class BillInfo(val APPLY_AMOUNT:String,val APPLY_TIME:String,val BANK_NAME:String,val CARD_NO:String,val ID:String,val FAIL_MSG:String,var TX_STAFF_BANK_ID:String,var STATUS_NAME:String):
        Serializable
}
