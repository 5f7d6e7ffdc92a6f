/*
 * Wraps a list of QuickReplyBean items in a BaseResult<String> response.
 */
package com.yx.hospitalonline.bean.result

data class QuickReplyResult(
    val list: List<QuickReplyBean>
) : BaseResult<String>()
