/*
 * Holds one row of per-type counts, with every count kept as a non-null String and marked
 * Serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class PlanStatusCntBean (
    val TYPE_ID: String,
    val ACCESSCNT : String,
    val TITLE: String,
    val OVERCNT: String,
    val ID: String,
    val TYPE_NAME: String,
    val SENDCNT: String
    ):Serializable
