/*
 * Result type carrying two strings, cdsbFlg and cdsbNo, on top of BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

data class CDSBResult(
    val cdsbFlg: String,
    val cdsbNo: String
) : BaseResult<String>()
