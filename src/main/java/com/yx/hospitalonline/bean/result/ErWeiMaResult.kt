/*
 * Response model holding a nullable message, as a BaseResult of String.
 */
package com.yx.hospitalonline.bean.result

data class ErWeiMaResult(
    val message: String?,
) : BaseResult<String>()
