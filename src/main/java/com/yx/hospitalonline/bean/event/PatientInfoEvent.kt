package com.yx.hospitalonline.bean.event

/**
 * Describe: 患者详情界面修改备注名的事件
 */
data class PatientInfoEvent(var patientRemark:String = "", val patientIsFreeConsult: String = "", val patientGroupName: String, val patientGroupId:String)
