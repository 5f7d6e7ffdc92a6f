/*
 * Carries a required list of AccessPatientBean rows on a BaseResult<String> subclass.
 */
package com.yx.hospitalonline.bean.result

data class AccessPatientResult(
    val rows: List<AccessPatientBean>
) : BaseResult<String>()
