/*
 * Wraps a mutable list of patient records, each implementing Serializable, with every field
 * defaulting to an empty string.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class WorkBenchPatientResult(val list:MutableList<PatientBean>) :BaseResult<String>() {
    /**
     * Field names stay uppercase exactly as declared, so renaming any of them changes the property
     * names.
     */
    data class PatientBean(
        val ACCT: String = "",
        val ACCTNAME: String = "",
        val AGE: String = "",
        val IDCARD: String = "",
        val NAME: String = "",
        val PATIENTID: String = "",
        val SEX: String = "",
        val USERID: String = "",
        val ICONURL :String = ""
    ) : Serializable
}
