/*
 * Holds one row of ten nullable string fields named in upper case.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Each field defaults to an empty string, so an omitted argument gives empty rather than null;
 * Serializable permits Java serialization.
 */
data class KfItemsByTeamIdBean(
    val BANNER_URL: String? = "",
    val CREATE_TIME: String? = "",
    val CREATE_USER_ID: String? = "",
    val ID: String? = "",
    val IMG_URL: String? = "",
    val NAME: String? = "",
    val ORG_ID: String? = "",
    val PUBLIC_STATUS: String? = "",
    val TEAM_KF_ITEMS_ID: String? = "",
    val TYPES_ID: String? = ""
) : Serializable
