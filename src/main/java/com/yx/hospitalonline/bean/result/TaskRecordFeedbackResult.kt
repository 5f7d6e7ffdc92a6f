/*
 * Extends BaseResult with one feedback record, whose nested bean gives every field an empty-text
 * default.
 */
package com.yx.hospitalonline.bean.result

/**
 * 说明: 任务单反馈，获取详情接口的返回
 */
data class TaskRecordFeedbackResult (
    val feedback: TaskRecordFeedbackBean
) : BaseResult<String>() {
    /**
     * Each time appears twice: a raw field and a Str-suffixed twin.
     */
    data class TaskRecordFeedbackBean(
        val clickTime: String = "",
        val clickTimeStr: String = "",
        val feedbackContent: String = "",
        val feedbackTime: String = "",
        val feedbackTimeStr: String = "",
        val id: String = "",
        val taskRecordId: String = ""
    )
}
