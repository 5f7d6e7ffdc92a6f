/*
 * Holds one plan task: nullable string fields that default to empty, plus a mutable item list.
 */
package com.yx.hospitalonline.bean.result

/**
 * Each instance gets its own empty itemList, so adding to one task's items does not affect
 * another's.
 */
data class PatientSfPlanTaskBean(
    val id: String? = "",
    val itemList: MutableList<PatientSfPlanTaskItemBean> = mutableListOf(),
    val orderNum: String? = "",
    val planId: String? = "",
    val sfTaskRecordId: String? = "",
    val taskScheduleTime: String? = "",
    val taskTimeLen: String? = ""

)
