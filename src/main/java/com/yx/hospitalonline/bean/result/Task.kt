package com.yx.hospitalonline.bean.result

/**
 * @param id 主键
 * @param itemList 任务条目列表
 * @param orderNum  第几任务
 * @param planId 计划主键
 * @param taskTimeLen  任务时长
 * @param taskTimeType  时长类型 1小时2分钟
 * @param taskTimeUnit  时长类型 1开始执行 2taskTimeLen代表距离预期的距离
 */
data class Task(
    val id: String,
    val itemList: ArrayList<Item>,
    val orderNum: String,
    val planId: String,
    var taskTimeLen: String,
    val taskTimeType: String,
    val taskTimeUnit: String
)
