/*
 * Holds app ID, user ID, user signature and its create and expire times as nullable strings.
 */
package com.yx.hospitalonline.bean.result

data class TencentSigResult(
    val appId: String? = "",
    val createTime: String? = "",
    val expire: String? = "",
    val userId: String? = "",
    val userSig: String? = ""
) : BaseResult<String>()
