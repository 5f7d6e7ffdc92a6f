/*
 * Models one prescription's details as a result payload: patient information, department, date and
 * diagnosis, plus a list of prescribed drugs, each with its own code, quantity, specification and
 * usage fields.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientPresDetailForHospitalResult : BaseResult<PatientPresDetailForHospitalResult.PatientPresDetailForHospitalBean>() {
    /**
     * Every field has a default, so a bean can be built with no arguments, and the text fields may
     * still hold null.
     */
    data class PatientPresDetailForHospitalBean(
        val patientName: String? = "",
        val patientGender: String? = "",
        val patientAge: String? = "",
        val nation: String? = "",
        val marriage: String? = "",
        val phone: String? = "",
        val drugList: MutableList<Drug> = mutableListOf(),
        val address: String? = "",
        val department: String? = "",
        val prescriptionDate: String? = "",
        val diagnosis: String? = "",
        ) : Serializable

    /**
     * Drug must be Serializable too, because serializing the bean also serializes every element of
     * drugList.
     */
    data class Drug(
        val day: String? = "",
        val drugCode: String? = "",
        val drugName: String? = "",
        val drugNum: String? = "",
        val drugSpecification: String? = "",
        val medicationMode: Any? = "",
        val sig: String? = "",
        ) : Serializable
}
