/*
 * Holds one user record as a result: the outer class wraps a single user bean and extends
 * BaseResult<String>, while the nested bean keeps each user field as a nullable string.
 */
package com.yx.hospitalonline.bean.result

/**
 * As a data class, its equals, hashCode and copy cover only userInfo, not properties inherited
 * from BaseResult.
 */
data class CheckUserResult(val userInfo : CheckUserBean) : BaseResult<String>() {
    /**
     * Every field has a default, so the bean can be built with no arguments, but an explicit null
     * is still accepted, so reads need null checks.
     */
    data class CheckUserBean(
        val BIRTH: String ?= "",
        val CREATE_TIME: String ?= "",
        val E_MAIL: String ?= "",
        val HIS_USER_ID: String ?= "",
        val HOME_ADDR: String ?= "",
        val HOME_TEL: String ?= "",
        val ICON_URL: String ?= "",
        val ID_CARD: String ?= "",
        val IS_ACTIVE: String ?= "",
        val IS_CERT: String ?= "",
        val IS_OPEN_ORDER: String ?= "",
        val LAST_LOGIN_TIME: String ?= "",
        val LOGON_ACCT: String ?= "",
        val LOGON_PWD: String ?= "",
        val MD5_LOGON_PWD: String ?= "",
        val MOBILE: String ?= "",
        val NAME_CN: String ?= "",
        val NICK_NAME: String ?= "",
        val OPERATOR: String ?= "",
        val OP_TIME: String ?= "",
        val RESIDE_CITY: String ?= "",
        val SEX: String ?= "",
        val USER_ID: String ?= "",
        val USER_STATUS: String ?= "",
        val USER_TYPE_ID: String ?= "",
        val USER_UNIQUE_ID: String ?= ""
    )
}
