/*
 * Declares a result whose payload is one patient's inspection detail: personal and visit fields
 * plus inspectionList, a list of Inspection rows. Both classes are Serializable, so any value
 * stored in inspectionList must be serializable as well.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class PatientInspectionDetailResult : BaseResult<PatientInspectionDetailResult.PatientInspectionDetailBean>() {

        data class PatientInspectionDetailBean(
                val inspectionId: String? = "",//	检验ID
                val patientName: String? = "",//患者姓名
                val patientGender: String? = "",//患者性别
                val patientAge: String? = "",//患者年龄
                val nation: String? = "",//民族
                val marriage: String? = "",//婚姻
                val inspectionList: MutableList<Inspection> = ArrayList(),
                val phone: String? = "",//联系方式
                val address: String? = "",//详细地址
                val department: String? = "",//科室名称
                val prescriptionDate: String? = "",//就诊日期
        ) : Serializable

        /**
         * One item of an inspection report; the result, unit and reference range are all kept as
         * plain strings.
         */
        data class Inspection(
                val reportId: String? = "",//	报告id
                val inspectionReport: String? = "",//	检验报告
                val inspectionResult: String? = "",//	检验结果
                val unit: String? = "",//	单位
                val referenceRange: String? = ""//	参考范围
        ) : Serializable
}
