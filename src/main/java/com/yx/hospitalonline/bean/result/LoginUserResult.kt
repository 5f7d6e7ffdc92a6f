/*
 * Holds the result of a login as typed data: the user record, an RyBean carrying its own token and
 * user id, and a top-level TOKEN, all as nullable strings defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * userInfo and ry have no defaults, so both must be supplied at construction; only TOKEN may be
 * omitted.
 */
data class LoginUserResult(
    val userInfo: LoginUserBean,
    val ry: RyBean,
    val TOKEN:String? = ""
):BaseResult<String>(){

    data class RyBean(
        val token:String? = "",
        val userId:String? = ""
    ):Serializable

    /**
     * Only STAFF_ID and TOKEN are var, so just those two can be reassigned on an existing
     * instance.
     */
    data class LoginUserBean(
        val BIRTH:String? = "",
        val CREATE_TIME:String? = "",
        val EXPERT_ID:String? = "",
        val HIS_USER_ID:String? = "",
        val ICON_URL:String? = "",
        val ID_CARD:String? = "",
        val IS_ACTIVE:String? = "",
        val IS_CERT:String? = "",
        val IS_OPEN_ORDER:String? = "",
        val LAST_LOGIN_TIME:String? = "",
        val LOGON_ACCT:String? = "",
        val LOGON_PWD:String? = "",
        val MD5_LOGON_PWD:String? = "",
        val MOBILE:String? = "",
        val NAME_CN:String? = "",
        val NICK_NAME:String? = "",
        val OP_TIME:String? = "",
        val SEX:String? = "",
        var STAFF_ID:String? = "",
        val STAFF_STATUS:String? = "",
        val USER_ID:String? = "",
        val USER_STATUS:String? = "",
        val USER_TYPE_ID:String? = "",
        val USER_UNIQUE_ID:String? = "",
        val VISIT_STATUS:String? = "",
        var TOKEN:String? = "",
    ): Serializable
}
