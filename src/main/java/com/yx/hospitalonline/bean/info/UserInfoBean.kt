/*
 * Holds one user's account record as a mutable data class of nullable strings, so equality and
 * copy cover every field.
 */
package com.yx.hospitalonline.bean.info

/**
 * USER_ID alone is non-null with a default; callers must pass every other field.
 */
data class UserInfoBean(
    var CREATE_TIME: String?,
    var E_MAIL: String?,
    var HIS_USER_ID: String?,
    var HOME_ADDR: String?,
    var ICON_URL: String?,
    var ID_CARD: String?,
    var IS_ACTIVE: String?,
    var IS_OPEN_ORDER: String?,
    var LAST_LOGIN_TIME: String?,
    var LOGON_ACCT: String?,
    var LOGON_PWD: String?,
    var LOGON_WAY: String?,
    var MD5_LOGON_PWD: String?,
    var MOBILE: String?,
    var NAME_CN: String?,
    var NICK_NAME: String?,
    var OP_TIME: String?,
    var SEX: String?,
    var STATUS: String?,
    var USER_ID: String = "",
    var USER_STATUS: String?,
    var USER_TYPE_ID: String?,
    var USER_UNIQUE_ID: String?
)
