/*
 * Carries one nullable id, defaulting to an empty string, on top of BaseResult<Any>.
 */
package com.yx.hospitalonline.bean.result

data class CreateSummaryResult(
    val id: String? = "",
) : BaseResult<Any>()
