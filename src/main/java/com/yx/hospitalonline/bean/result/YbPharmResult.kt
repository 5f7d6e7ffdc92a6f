/*
 * Carries three non-null strings that have no defaults.
 */
package com.yx.hospitalonline.bean.result

data class YbPharmResult(
    val dzStatus: String,
    val patientId: String,
    val staffId: String
):BaseResult<String> ()
