/*
 * Holds one patient plan record: nullable string fields that default to empty, plus its tasks.
 */
package com.yx.hospitalonline.bean.result

/**
 * Every parameter has a default, so the constructor can be called with no arguments, and taskList
 * then starts as a new empty mutable list.
 */
data class PatientSfPlanBean (
    val RN: String? = "",
    val baseTimeType: String? = "",
    val baseTimeTypeName: String? = "",
    val id: String? = "",
    val planId: String? = "",
    val planStartTime: String? = "",
    val planTitle: String? = "",
    val taskDate: String? = "",
    val taskList: MutableList<PatientSfPlanTaskBean> = mutableListOf(),
    val taskStatusName: String? = ""
)
