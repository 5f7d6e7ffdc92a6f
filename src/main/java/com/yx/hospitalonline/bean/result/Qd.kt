/*
 * Holds ten mutable, non-null string fields in a Serializable data class whose equals, hashCode
 * and copy cover every field.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class Qd(
    var DEP_NAME: String,
    var EXPERT_TYPE_NAME: String,
    var ID: String,
    var SIGN_ADDRESS: String,
    var SIGN_FLG_NAME: String,
    var SIGN_LATITUDE: String,
    var SIGN_LONGITUDE: String,
    var SIGN_TIME: String,
    var STAFF_NAME: String,
    var STAFF_TYPE_NAME: String
):Serializable
