/*
 * Holds one list record whose fields are all nullable Strings that default to empty, and
 * implements Serializable so a record can be passed whole wherever Java serialization is used.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Times, coordinates, counts and flags are all kept as text, so callers must parse them before
 * doing any arithmetic or comparison.
 */
data class DidiListBean(
    var ACT_ADDRESS: String? = "",
    var ACT_LATITUDE: String? = "",
    var ACT_LONGITUDE: String? = "",
    var ACT_TIME: String? = "",
    var ACT_TIME_END: String? = "",
    var ACT_TIME_START: String? = "",
    var CONTACT_NAME: String? = "",
    var CONTACT_TEL: String? = "",
    var CONTENT: String? = "",
    var CREATE_TIME: String? = "",
    var ID: String? = "",
    var ORG_ID: String? = "",
    var RECRUIT_TIME: String? = "",
    var RECRUIT_TIME_END: String? = "",
    var RECRUIT_TIME_START: String? = "",
    var RN: String? = "",
    var SIGN_LIMITS: String? = "",
    var SIGN_POINT_FLG: String? = "",
    var START_ORGNAME: String? = "",
    var STATUS: String? = "",
    var SUBJECT: String? = "",
    var VERIFY_STATUS_NAME: String? = ""
) : Serializable
