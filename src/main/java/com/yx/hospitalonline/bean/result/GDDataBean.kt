/*
 * Holds one record as a Serializable data class whose fields are all strings.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every field defaults to an empty string, so an omitted argument gives an empty string rather
 * than null.
 */
data class GDDataBean(
        val RN: String? = "",//行号
        val bisStatusId: String? = "",//状态ID
        val bisStatusName: String? = "",//	状态
        val createTime: String? = "",//	开立日期
        val patientName: String? = "",//	患者姓名
        val orgId: String? = "",// 	病区
        val patientAge: String? = "",//年龄
        val patientSex: String? = "",//性别
        val realPrice: String? = "",//费用
        val docDiagnose: String? = "",//诊断
        val tjId: String? = ""
) : Serializable
