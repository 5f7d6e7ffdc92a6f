/*
 * Holds a team's basic details under upper-case keys, each a non-null String that defaults to
 * empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class TeamBase(
    val DEP_ID: String = "",
    val ID: String = "",
    val INTRODUCE: String = "",
    val NAME: String = "",
    val ORG_ID: String = "",
    val ORG_NAME: String = "",
    val TEAM_TYPE: String = ""
) : Serializable
