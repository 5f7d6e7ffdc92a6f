/*
 * Carries a required PRES_ID and an ORDER_REGWAYCODE defaulting to empty text.
 */
package com.yx.hospitalonline.bean.result

data class AddPreResult(val PRES_ID: String, val ORDER_REGWAYCODE: String? = ""):BaseResult<String>()
