/*
 * Models a consultation query result: a list of per-consultation records and a count, on top of
 * the BaseResult<String> supertype. Records are flat and immutable, and every value, including
 * times, counts and flags, stays unparsed text.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * As a data class, equality, hashCode and copy use only consultList and consultCount. consultCount
 * is a var and can be reassigned, while the list reference is fixed.
 */
data class ConsultResult(
        val consultList: List<ConsultBean>,
        var consultCount: String
) : BaseResult<String>() {

    /**
     * Every property is a non-null String, so the whole record can go through Java serialization.
     * Numeric-looking fields such as MSG_COUNT stay text, so sorting them as strings puts "10"
     * before "9".
     */
    data class ConsultBean(
        val CONSULT_ID: String,
        val WAIT_TIME: String,
        val EV_NUM: String,
        val REWARDS_ID: String,
        val EXPIRATION_TIME: String,
        val DOCTOR_MSG_COUNT: String,
        val MSG_COUNT: String,
        val USER_ID: String,
        val USER_NAME: String,
        val USER_SEX: String,
        val USER_AGE: String,
        val USER_PHONE: String,
        val USER_ID_CARD: String,
        val USER_ADDR: String,
        val CONSULT_CON: String,
        val ORG_ID: String,
        val ORG_NAME: String,
        val DEP_ID: String,
        val DEP_NAME: String,
        val STAFF_ID: String,
        val STAFF_NAME: String,
        val EXPERT_TYPE: String,
        val STATUS: String,
        val EXPERT_USER_ID: String,
        val STANDARD_ID: String,
        val STANDARD_NAME: String,
        val IS_SEND: String,
        val SEND_TIME: String,
        val MSG_TYPE: String,
        val URL: String,
        val OPERATE: String,
        val OP_USER_ID: String,
        val DOCTOR_REPLY_LASTTIME: String,
        val USER_REPLY_LASTTIME: String,
        val OPERATE_TIME: String,
        val CONSULT_TIME: String,
        val REPLY_TIME: String,
        val END_TIME: String,
        val APPRAISES_TIME: String,
        val DOCTOR_REPLY_STARTTIME: String,
        val CONSULT_TYPE: String,
        val STAFF_ICON: String,
        val STAFF_TYPE_NAME: String,
        val ICON_URL: String,
        val NAME_CN: String,
        val LOGON_ACCT: String,
        val DEL_STATUS: String,
        val STAFF_PATIENT_REL_ID: String
    ) : Serializable
}
