package com.yx.hospitalonline.bean.result

/**
 * 文章列表回参.
 */
data class EducationListResult(
    val rows: List<EducationBean>,
) : BaseResult<String>()
