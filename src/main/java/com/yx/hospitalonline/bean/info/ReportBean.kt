package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * Remark sent (as JSON) with an inspection/examination apply order: who the patient is and which
 * product family (INS_JC_ or INS_JY_) the order belongs to.
 */
data class ReportBean(
    var user_name: String? = "",
    var sex: String? = "",
    var age: String? = "",
    var product_code: String? = ""
) : Serializable
