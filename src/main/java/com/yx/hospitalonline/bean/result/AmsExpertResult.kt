/*
 * Holds one record of personal, job and organisation details as upper-case named fields, all of
 * them nullable Strings.
 */
package com.yx.hospitalonline.bean.result

/**
 * Each field defaults to an empty string, so leaving it out of a constructor call gives empty
 * text, while an explicit null is still accepted; the class names itself as BaseResult's type
 * argument.
 */
data class AmsExpertResult (val AMS_USER_ID: String? = "",
    val CITY: String? = "",
    val CIWEN_CODE: String? = "",
    val CIWEN_ICON_URL: String? = "",
    val CONCISE: String? = "",
    val CREATE_TIME: String? = "",
    val DEP: String? = "",
    val EDUCATION: String? = "",
    val EXPERT_ID: String? = "",
    val EXPERT_TYPE: String? = "",
    val ICON_URL: String? = "",
    val JOB_TITLE: String? = "",
    val LEARING: String? = "",
    val LOGIN_ACCT: String? = "",
    val MOBILE: String? = "",
    val NAME_CN: String? = "",
    val OP_TIME: String? = "",
    val ORG_NAME: String? = "",
    val ORG_ID: String? = "",
    val ROW_ID: String? = "",
    val SCHOOL: String? = "",
    val SEX: String? = "",
    val STAFF_ID: String? = "",
    val STATUS: String? = "",
    val STRONG_DIS: String? = "",
    val WORKING_LIFE: String? = "",
    val WORK_EXPERIENCE: String? = ""):BaseResult<AmsExpertResult>()
