/*
 * Declares a result whose payload is a mutable list of inspection summaries, each carrying a
 * record id, inspection id, date, code and name.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientInspectionListResult : BaseResult<MutableList<PatientInspectionListResult.PatientInspectionListBean>>() {

    data class PatientInspectionListBean(
        var recordId: String? = "",
        var inspectionId: String? = "",
        var inspectionDate: String? = "",
        var inspectionCode: String? = "",
        var inspectionName: String? = ""

    ) : Serializable
}
