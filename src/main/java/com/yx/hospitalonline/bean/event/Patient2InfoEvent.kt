/*
 * Carries two strings; JvmName renames stop the explicit getters clashing with generated property
 * accessors.
 */
package com.yx.hospitalonline.bean.event

data class Patient2InfoEvent(val patientGroupName: String, val focus:String) {
    @JvmName("alias_getPatientGroupName")
    fun getPatientGroupName(): String = patientGroupName
    @JvmName("alias_getFocus")
    fun getFocus(): String = focus
}
