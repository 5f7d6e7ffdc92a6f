/*
 * Holds one task item of a patient plan as fourteen nullable String properties, each defaulting to
 * an empty string, so an instance can be built with no arguments.
 */
package com.yx.hospitalonline.bean.result

/**
 * As a data class, equals, hashCode, toString and copy cover all fourteen properties.
 */
data class PatientSfPlanTaskItemBean(
    val articleId: String? = "",
    val articleTitle: String? = "",
    val careContent: String? = "",
    val careFeedback: String? = "",
    val checkItems: String? = "",
    val dcbTitle: String? = "",
    val id: String? = "",
    val itemStatusName: String? = "",
    val itemType: String? = "",
    val planId: String? = "",
    val questionId: String? = "",
    val revisitType: String? = "",
    val revisitTypeText: String? = "",
    val taskId: String? = ""
)
