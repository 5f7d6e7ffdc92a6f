/*
 * Carries a prescription query result as two lists of prescription records, each a flat set of
 * nullable string fields plus a mutable list of drug entries. The hand-written getters return the
 * same values as Kotlin's property getters. They are renamed for the JVM so they can sit beside
 * those property getters without a signature clash.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Both lists hold the same record type. Because this is a data class, equals, hashCode and copy
 * look only at these two lists and ignore any state in BaseResult.
 */
data class PresResult(val presList: List<PresBean>,val list: List<PresBean>): BaseResult<Any>() {

    /**
     * An explicit getPresList would collide with the property getter of the same JVM signature.
     * JvmName compiles it as alias_getPresList instead, so Java callers see both names.
     */
    @JvmName("alias_getPresList")
    fun getPresList(): List<PresBean> = presList


    /**
     * Every field omitted at construction becomes an empty string, except PRES_TYPE, which becomes
     * "1", and drugList, which becomes a new empty list. Passing null explicitly is still allowed.
     * Java serialization of a record succeeds only if each drug entry in drugList is itself
     * serializable.
     */
    data class PresBean(val ACTUAL_MONEY: String? = "",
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
                        val DOC_USER_ID: String? = "",
                        val KZ_COL: String? = "",
                        val ICON_URL: String? = "",
                        val STAFF_NAME_CN: String? = "",
                        val KD_FEE: String? = "",
                        val PRES_ID: String? = "",
                        val PRES_MONEY: String? = "",
                        val PRES_STATUS: String? = "",
                        val RN: String? = "",
                        val CUST_IDCARD: String? = "",
                        val D_TYPE: String? = "",
                        val SEND_UPLOAD_INFO: String? = "",
                        val PRE_HISTORY: String? = "",
                        val DOC_NAME: String? = "",
                        var ICD_VAL: String? = "",
                        val D_VAL: String? = "",
                        val AUDIT_RESULT: String? = "",
                        val AUDIT_DOC_TEL: String? = "",
                        val INVOICE_FLAG: String? = "",
                        val DEP_ID: String? = "",
                        val D_ID: String? = "",
                        val STAFF_ORG_NAME: String? = "",
                        val DOC_TEL: String? = "",
                        val ORG_NAME: String? = "",
                        val AUDIT_DOC_NAME: String? = "",
                        val PRESNO: String? = "",
                        var SEVEN_DESC: String? = "",
                        val isKcVal: String? = "",
                        var drugList: MutableList<DrugListResult.DrugListBean> = mutableListOf(),
                        val CUST_TEL: String? = "",
                        val FROM_SRC: String? = "",
                        val CHN_DOSAGE: String? = "",
                        val CHN_FREQ: String? = "",
                        val CHN_MEMO: String? = "",
                        val CHN_USAGE: String? = "",
                        val CUST_WEIGHT: String? = "",
                        val LAST_MODIFIED_DATE: String? = "",
                        val PRES_CNT: String? = "",
                        val PRES_TYPE: String? = "1",
                        val REG_WAY_NAME: String? = "",
                        val SC: String? = "",
                        val STAFF_ID: String? = "",
                        val YBPRESFLAG: String? = "",
                        val FROM_TYPE: String? = ""):Serializable {
        // Each accessor below uses the same alias trick as getPresList.
        @JvmName("alias_getCREATE_TIME")
        fun getCREATE_TIME(): String? = CREATE_TIME
        @JvmName("alias_getCUST_AGE")
        fun getCUST_AGE(): String? = CUST_AGE
        @JvmName("alias_getCUST_IDCARD")
        fun getCUST_IDCARD(): String? = CUST_IDCARD
        @JvmName("alias_getCUST_NAME")
        fun getCUST_NAME(): String? = CUST_NAME
        @JvmName("alias_getCUST_SEX")
        fun getCUST_SEX(): String? = CUST_SEX
        // ICD_VAL is a var, so this returns whatever value was last assigned, not necessarily the
        // constructed one.
        @JvmName("alias_getICD_VAL")
        fun getICD_VAL(): String? = ICD_VAL
        @JvmName("alias_getPRES_ID")
        fun getPRES_ID(): String? = PRES_ID
        // Returns the bean's own list rather than a copy, so a caller that adds or removes drugs
        // changes this record directly.
        @JvmName("alias_getDrugList")
        fun getDrugList(): MutableList<DrugListResult.DrugListBean> = drugList
    }


}
