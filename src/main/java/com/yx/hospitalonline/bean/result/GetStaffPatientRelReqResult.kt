/*
 * Holds the parsed result for "my patients": the outer object extends BaseResult<String> and
 * carries a list of nested beans, one per staff-patient relation record.
 */
package com.yx.hospitalonline.bean.result

//获取我的患者
data class GetStaffPatientRelReqResult(
        val staffPatientRelReqs: List<GetStaffPatientRelReqBean>
) : BaseResult<String>() {
    /**
     * Every field is a String with an empty-string default; those typed with ? may still hold
     * null, so callers must null-check them before use.
     */
    data class GetStaffPatientRelReqBean(
            val ALLOW_DA: String?="",
            val CONSULT_COUNT: String?="",
            val FREE_CONSULT: String?="",
            val OP_USER_ID: String="",
            val PATIENT_IDCARD: String?="",
            val PATIENT_NAME: String?="",
            val PATIENT_SEX: String?="",
            val REL_ID: String="",
            val REQ_DATE: String?="",
            val REQ_STATUS: String?="",
            val RN: String="",
            val SORT: String="",
            val STAFF_NAME: String?="",
            val STAFF_USER_ID: String="",
            val STATUS: String?="",
            val USER_ID: String="",
            val ICON_URL: String=""
    )
}
