/*
 * Holds consumption records: resultMapList holds instances of this same class, so each list entry
 * is one row with the uppercase fields below.
 */
package com.yx.hospitalonline.bean.result

data class GetUserConsumeByConditionResult(
        val resultMapList: List<GetUserConsumeByConditionResult> = ArrayList()
) : BaseResult<String>() {
    /**
     * These are body properties, not constructor parameters, so the data class's equals, hashCode,
     * toString and copy ignore them and use only resultMapList.
     */
    val CHILD_PRODUCT_ID: String = ""
    val CPNAME: String = ""
    val CREATE_TIME: String = ""
    val CS_TIMES: String = ""
    val CS_TYPE: String = ""
    val DATA_TYPE: String = ""
    val INIT_NUM: String = ""
    val OID: String = ""
    val OPERATE_TYPE: String = ""
    val OP_TIME: String = ""
    val ORG_NAME: String = ""
    val PPNAME: String = ""
    val PRODUCT_ID: String = ""
    val REMARK: String = ""
    val RN: String = ""
    val SER_NUM: String = ""
    val STAFF_NAME: String = ""
    val STATUS: String = ""
    val USER_NAME: String = ""
    val USE_CODE: String = ""
    val BACK_REASON: String = ""
}
