/*
 * Holds three string fields, each defaulting to an empty string.
 */
package com.yx.hospitalonline.bean.result

data class YeWuBeanNumResult (
    val conslutTotal:String = "",
    val waitAudit:String = "",
    val cancellation:String = ""
):BaseResult<Any>()
