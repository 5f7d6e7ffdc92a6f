/*
 * Wraps a list of QuestionBean rows in a BaseResult<String> response.
 */
package com.yx.hospitalonline.bean.result

data class QuestionListResult(
    val rows: List<QuestionBean>
):BaseResult<String>()
