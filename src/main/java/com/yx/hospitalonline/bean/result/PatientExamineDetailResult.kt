/*
 * Describes the detail payload of one patient examination. The outer class fixes BaseResult's type
 * parameter to the nested bean, which carries patient demographics, contact data, department,
 * prescription time, findings and the check result.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientExamineDetailResult : BaseResult<PatientExamineDetailResult.PatientExamineDetailBean>() {
    /**
     * Every field is a nullable String that defaults to empty, so a bean built without arguments
     * holds empty strings rather than nulls. Serializable lets it go through java.io
     * serialization.
     */
    data class PatientExamineDetailBean(
        /**检验Id*/
        val examineId:String? = "",
        /**病人姓名*/
        val patientName:String? = "",
        /**病人性别*/
        val patientGender:String? = "",
        /**病人年龄*/
        val patientAge:String? = "",
        /**民族*/
        val nation:String? = "",
        /**婚姻*/
        val marriage:String? = "",
        /**电话*/
        val phone:String? = "",
        /**地址*/
        val address:String? = "",
        /**科室*/
        val department:String? = "",
        /**开方时间*/
        val prescriptionDate:String? = "",
        /**所见*/
        val whatSee:String? = "",
        /**检查结果*/
        val checkResult:String? = ""):Serializable
}
