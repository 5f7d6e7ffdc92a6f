/*
 * Carries one record of text fields and is Serializable, so it can travel through Java
 * serialization; coordinates, times and statuses all stay strings for callers to parse.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Data class equality and hashCode compare every listed field, so two records with the same ID but
 * different STATUS are unequal.
 */
data class HdData(
    var ACT_ADDRESS: String,
    var ACT_LATITUDE: String,
    var ACT_LONGITUDE: String,
    var ACT_TIME: String,
    var CONTACT_NAME: String,
    var CONTACT_TEL: String,
    var CONTENT: String,
    var CREATE_TIME: String,
    var CREATE_USER: String,
    var ID: String,
    var RECRUIT_TIME: String,
    var SIGN_LIMITS: String,
    var SIGN_POINT_FLG: String,
    var START_ORGNAME: String,
    var SUBJECT: String,
    var VERIFY_COMMENT: String,
    var VERIFY_STATUS: String,
    var VERIFY_STATUS_NAME: String,
    var VERIFY_TIME: String,
    var STATUS: String,
    var VERIFY_USER: String
) : Serializable
