/*
 * Holds one group member's user record as returned by the server, plus a client-side itemType
 * flag. Implementing Serializable lets instances be serialized as a whole.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every string field is nullable and defaults to empty, but staffInfo has no default, so each
 * construction must supply it.
 */
data class GroupUserBean (
val CREATE_TIME: String? = "",
val HIS_USER_ID: String? = "",
val HOME_TEL: String? = "",
val ICON_URL: String? = "",

//下面是自定义的参数，不是接口返回的数据
    var itemType: Int = -1, //是添加还是删除，分别用常量值来表示

val IS_ACTIVE: String? = "",
val IS_CERT: String? = "",
val IS_OPEN_ORDER: String? = "",
val LAST_LOGIN_TIME: String? = "",
val LOGON_ACCT: String? = "",
val LOGON_PWD: String? = "",
val LOGON_WAY: String? = "",
val MD5_LOGON_PWD: String? = "",
val MOBILE: String? = "",
var NAME_CN: String? = "",
val NICK_NAME: String? = "",
val OPERATOR: String? = "",
val OP_TIME: String? = "",
val ORG_ID: String? = "",
val OTHERCARD_TYPE_ID: String? = "",
val SEX: String? = "",
val STATUS: String? = "",
val USER_ID: String? = "",
val USER_STATUS: String? = "",
val USER_TYPE_ID: String? = "",
val USER_UNIQUE_ID: String? = "",
val staffInfo: StaffInfo

) : Serializable {
    companion object {
        /**
         * These are the marker values for itemType; its default of -1 matches neither.
         */
        const val ITEM_TYPE_ADD = 1
        const val ITEM_TYPE_DELETE = 2
    }
}
