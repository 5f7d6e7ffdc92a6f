/*
 * Carries a list of prescription summaries as a result payload, each holding its number, date,
 * doctor, ID card number, department and diagnosis.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientPrescriptionForHospitalResult : BaseResult<MutableList<PatientPrescriptionForHospitalResult.PatientPrescriptionForHospitalBean>>() {
    /**
     * Fields are vars with empty-string defaults, so they can be reassigned after construction.
     */
    data class PatientPrescriptionForHospitalBean(
        var prescriptionId: String? = "",  //处方单号
        var prescriptionDate: String? = "", //处方时间
        var doctorName: String? = "", //医师姓名
        var idCard: String? = "", //身份证号码
        var depName: String? = "", //科室名称
        var diagnosis: String? = "", //诊断结果
        ) : Serializable
}
