/*
 * Holds a template header's diagnosis text and drug count.
 */
package com.yx.hospitalonline.ui.prescription.entity

import com.yx.hospitalonline.bean.result.BaseResult

class PreTemplateHeaderEntity(
    val DOC_DIAGNOSE: String? = "",
    val DRUG_COUNT: Int = 0
) : BaseResult<String>() {
}
