/*
 * Models a result that carries one consult record on top of BaseResult<String>, with each field of
 * the record held as a nullable string.
 */
package com.yx.hospitalonline.bean.result

/**
 * The consult property is required and non-null, while every field inside it has a default and may
 * be null.
 */
class AddConsultResult(val consult: AddConsltBean) : BaseResult<String>() {

    /**
     * Counts and ages such as MSG_COUNT and USER_AGE are strings too, so parse them before any
     * arithmetic.
     */
    data class AddConsltBean(
        val APPRAISES_TIME: String? = "",
        val CONSULT_CON: String? = "",
        val CONSULT_ID: String? = "",
        val CONSULT_TIME: String? = "",
        val CONSULT_TYPE: String? = "",
        val DEL_STATUS: String? = "",
        val DEP_ID: String? = "",
        val DEP_NAME: String? = "",
        val DOCTOR_MSG_COUNT: String? = "",
        val EXPERT_USER_ID: String? = "",
        val IS_SEND: String? = "",
        val MSG_COUNT: String? = "",
        val MSG_TYPE: String? = "",
        val OP_USER_ID: String? = "",
        val ORG_ID: String? = "",
        val ORG_NAME: String? = "",
        val STAFF_ICON: String? = "",
        val STAFF_ID: String? = "",
        val STAFF_NAME: String? = "",
        val STAFF_USER_ID: String? = "",
        val STATUS: String? = "",
        val USER_ADDR: String? = "",
        val USER_AGE: String? = "",
        val USER_ID_CARD: String? = "",
        val USER_NAME: String? = "",
        val USER_PHONE: String? = "",
        val USER_SEX: String? = "",
        val USER_ID: String? = ""
    )
}
