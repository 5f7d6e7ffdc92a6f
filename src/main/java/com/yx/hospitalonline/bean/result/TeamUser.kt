/*
 * Staff record with department, name and type fields, all defaulting to empty and
 * Java-serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class TeamUser(
        val DEP_NAME:String="",
        val ID:String="",
        val STAFF_ID:String="",
        val STAFF_NAME:String="",
        val STAFF_TYPE:String="",
        val STRONG_DIS:String=""
):Serializable
