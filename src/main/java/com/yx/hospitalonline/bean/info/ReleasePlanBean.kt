/*
 * Carries a user id and an identity card number, both empty by default.
 */
package com.yx.hospitalonline.bean.info

class ReleasePlanBean {
    var USER_ID: String = ""
    var ID_CARD: String = ""
}
