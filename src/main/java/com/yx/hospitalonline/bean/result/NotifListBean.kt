/*
 * Holds one notification record whose fields are all strings; the class is Serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every field defaults to an empty string except TARGETTYPE, which must be passed.
 */
data class NotifListBean(
    var CONTENT : String? = "",
    var DATETIME : String? = "",
    var MESSAGE : String? = "",
    var ORGID: String? = "",
    var SRCID: String? = "",
    var ORGNAME: String? = "",
    var RN: String? = "",
    var SRCTYPE: String? = "",
    var STAFFID: String? = "",
    var STAFFNAME: String? = "",
    var SUBJECT: String? = "",
    var TARGETTYPE: String
):Serializable
