/*
 * Holds four nullable patient and plan strings, each defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

class TaskDetailBean(val patientSex:String? = "",val typeName:String? = "",val patientAge: String? = "",val planName:String?="") {
}
