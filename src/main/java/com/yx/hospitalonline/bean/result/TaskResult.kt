/*
 * Adds a rows list of TaskBean to what BaseResult carries.
 */
package com.yx.hospitalonline.bean.result

data class TaskResult(
    val rows: List<TaskBean>
): BaseResult<String>()
