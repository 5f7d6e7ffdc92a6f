/*
 * Carries a list of PatientSfPlanBean rows in a BaseResult<String> subtype.
 */
package com.yx.hospitalonline.bean.result

data class PatientSfPlanListResult(
    val rows: List<PatientSfPlanBean>,
): BaseResult<String>()
