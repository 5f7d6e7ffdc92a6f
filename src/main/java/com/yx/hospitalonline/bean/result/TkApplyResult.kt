/*
 * Carries a list of ConsultBean records plus a count held as a String, extending
 * BaseResult<String>. Each record is a Serializable data class whose fields are all non-null
 * Strings, so it can travel through Java serialization as one object.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * The list reference is a val but the list itself is mutable, while count is a var and can be
 * reassigned.
 */
data class TkApplyResult(
    val list: MutableList<ConsultBean>,
    var count: String
) : BaseResult<String>() {

    //退款记录
    data class ConsultBean(
        val  TK_ID: String,
        val  TK_DATE_STR: String,
        val  ORG_ID: String,
        val  SH_DATE: String,
        val  APPLY_DATE: String,
        val  BIZ_ID: String,
        val  TK_NO: String,
        val  ORDER_NO: String,
        val  TK_TYPE: String,
        val  BIZ_TYPE: String,
        val  TK_MONEY: String,
        val  AS_STATUS: String,
        val  SH_DATE_STR: String,
        val  ROW_ID: String,
        val  SH_USER: String,
        val  TK_DATE: String,
        val  TK_REASON: String,
        val  TEL: String,
        val  TK_USER: String,
        val  APPLY_DATE_STR: String,
        val  APPLY_USER: String,
        val  AS_TYPE: String
    ):Serializable

}
