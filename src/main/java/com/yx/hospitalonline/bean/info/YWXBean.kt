package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.bean.result.BaseResult

/**
 * 文件介绍：YWX 接口返回的 Bean
 */
data class YWXBean(
    var status: String? = "",
    var message: String? = "",
    var stampPic: String? = "",
    var uniqueIds: List<String>
) : BaseResult<YWXBean>()
