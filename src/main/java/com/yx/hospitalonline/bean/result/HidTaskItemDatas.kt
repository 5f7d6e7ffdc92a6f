/*
 * Extends BaseResult<String> with a nullable taskTimeLen, which defaults to empty, and a required
 * list of TaskItemDatas.
 */
package com.yx.hospitalonline.bean.result

data class HidTaskItemDatas(
    var taskTimeLen: String? = "",
    val taskItemDatas: ArrayList<TaskItemDatas>
) : BaseResult<String>()
