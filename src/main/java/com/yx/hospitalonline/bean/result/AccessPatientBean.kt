/*
 * Holds one patient row as ten nullable string fields, each defaulting to empty, and declares
 * Serializable so instances can go through Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class AccessPatientBean(
    val BASETIMETYPENAME: String? = "",
    val CUSTAGE: String? = "",
    val PATIENTNAME: String? = "",
    val RN: String? = "",
    val SEXSTR: String? = "",
    val SFTASKRECORDID: String? = "",
    val USER_ID: String? = "",
    val PATIENT_ID: String? = "",
    val ID_CARD: String? = "",
    val STARTTIME: String? = ""
) : Serializable {

}
