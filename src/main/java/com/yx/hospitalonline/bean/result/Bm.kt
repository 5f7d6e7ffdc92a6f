/*
 * Holds one staff record with enrollment time and verify status as non-null mutable strings, made
 * Serializable so it can be passed whole.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class Bm (
    var DEP_NAME: String,
    var STAFF_ID: String,
    var ENROLL_TIME: String,
    var EXPERT_TYPE_NAME: String,
    var ID: String,
    var STAFF_NAME: String,
    var STAFF_TEL: String,
    var STAFF_TYPE_NAME: String,
    var VERIFY_STATUS: String,
    var VERIFY_STATUS_NAME: String):Serializable
