/*
 * Holds one order's details, mostly service staff, waste collection, timing and review links, as
 * nullable strings, so the whole record can pass through Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every property defaults to an empty string, so an instance can be built with no arguments, but
 * each can still hold null. Only receiveNurseName and serviceNurse are var and can be reassigned
 * after construction. Serializable works because every property is a String.
 */
data class OrderInfo(
    var receiveNurseName: String? = "", //接单护士姓名
    var serviceNurse: String? = "", //服务护工身份证号
    val description: String? = "",
    val errMsg: String? = "",
    val estimate: String? = "",
    val ext: String? = "",
    val evalUrl: String? = "", //点评URL
    val hasNonPoisonous: String? = "", //非有毒废弃物收集：0——没有，1——有
    val hasPoisonous: String? = "", //是否有有毒废弃物 ：0——没有，1——有
    val hlId: String? = "", //医院ID
    val nonPoisonousAddress: String? = "", //非毒收运地址
    val nonPoisonousImgs: String? = "", //非有毒废弃物收集图片URL地址，多个URL地址用逗号分割
    val nonPoisonousTime: String? = "", //非有毒废弃物收集时间
    val opTime: String? = "", //操作时间戳
    val operator: String? = "", //操作人
    val poisonousAddress: String? = "", //毒源收运地址
    val poisonousImgs: String? = "", //有毒废弃物收集图片URL地址，多个URL地址用逗号分割
    val poisonousReceive: String? = "", //有毒废弃物收集机构
    val poisonousTime: String? = "", //有毒废弃物收集时间
    val predictTime: String? = "", //预计结束时间
    val predictTimeStr: String? = "", //预计结束时间
    val rcTime: String? = "", //完成的时间
    val rcTimeStr: String? = "", //完成的时间
    val rcType: String? = "",
    val rcUser: String? = "", //操作人身份证号码
    val receive: String? = "", //服务机构名称
    val tjId: String? = "",
    val userConfUrl: String? = "", //用户确认URL
    val userSign: String? = "" //用户签名访问URL
):Serializable
