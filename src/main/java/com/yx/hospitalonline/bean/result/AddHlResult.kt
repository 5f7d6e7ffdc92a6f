/*
 * Holds four string values on top of BaseResult<String>, and only areaCount can be reassigned.
 */
package com.yx.hospitalonline.bean.result

data class AddHlResult(
    val rcfailflg: String,
    val staffMobile: String,
    val staffName: String,
    var areaCount: String
) :
    BaseResult<String>()
