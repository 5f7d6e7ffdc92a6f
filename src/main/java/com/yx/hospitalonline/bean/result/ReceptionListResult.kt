/*
 * Pairs a reported count with a list of reception records, each record being a serializable set of
 * optional text fields plus an attached drug list.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Nothing ties resultCount to the size of resultMapList. Generated equals, hashCode and copy use
 * only these two constructor properties, so any state held in BaseResult is ignored by them.
 */
data class ReceptionListResult(val resultCount : Int, val resultMapList : List<ReceptionBean>) : BaseResult<Any>() {
    /**
     * Being nested rather than inner, instances hold no reference to the outer result, so they
     * serialize alone. Every text field may be null or empty. Only ICD_VAL, SEVEN_DESC and
     * drugList can be reassigned after construction, and drugList starts as a new empty ArrayList.
     */
    data class ReceptionBean(
            val ACTUAL_MONEY: String? = "",
            val AMS_USER_ID: String? = "",
            val BIZ_TYPE: String? = "",
            val ORG_ID: String? = "",
            val B_VAL: String? = "",
            val B_VAL2: String? = "",
            val CREATE_TIME: String? = "",
            val CREATE_TIME_STR: String? = "",
            val CUST_AGE: String? = "",
            val CUST_NAME: String? = "",
            val CUST_SEX: String? = "",
            val DEP_NAME: String? = "",
            val DOC_DEL: String? = "",
            val DOC_DIAGNOSE: String? = "",
            val DOC_USER_ID: String? = "",//医生id
            val ICON_URL: String? = "",
            val STAFF_NAME_CN: String? = "",
            val KD_FEE: String? = "",
            val PRES_ID: String? = "",
            val PRES_MONEY: String? = "",
            val PRES_STATUS: String? = "",
            val RN: String? = "",
            val CUST_IDCARD: String? = "",
            val PRE_HISTORY: String? = "",
            val DOC_NAME: String? = "",
            var ICD_VAL: String? = "",
            val AUDIT_RESULT: String? = "",
            val STAFF_ORG_NAME: String? = "",
            val ORG_NAME: String? = "",
            val AUDIT_DOC_NAME: String? = "",
            val PRESNO: String? = "",
            var SEVEN_DESC: String? = "",
            val isKcVal: String? = "",
            var drugList: List<DrugListResult.DrugListBean> = ArrayList(),
            val CUST_TEL:String? = "",
            val FROM_SRC:String? = "",
            val FROM_TYPE:String? = ""
    ) : Serializable
}
