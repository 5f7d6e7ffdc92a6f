/*
 * Models a patient group response, with the groups held in a constructor property while
 * BaseResult's parameter is left as Any.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 患者分组
 * */
class PatientGroupResult(val patientGroups:MutableList<PatientGroupBean>) : BaseResult<Any>() {
    /**
     * All text fields are non-null Strings defaulting to empty, even counts and order numbers;
     * isItemSelect has no default, so every construction must supply it.
     */
    data class PatientGroupBean(
        var CREATE_TIME:String = "",//创建时间
        var GROUP_ID:String = "",//分组ID
        var GROUP_NAME:String = "",//分组名称
        var ORDERR_NO:String = "",//排序
        var PATIENT_COUNT:String = "",//患者人数
        var RN:String = "",
        var STAFF_USER_ID:String = "",//员工id
        var isItemSelect:Boolean):Serializable

}
