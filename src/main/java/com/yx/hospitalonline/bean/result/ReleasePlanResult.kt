/*
 * Carries a list of task record ID strings alongside BaseResult's fields.
 */
package com.yx.hospitalonline.bean.result

data class ReleasePlanResult (
    val TASK_RECORD_ID_LIST: List<String>
) : BaseResult<Any>()
