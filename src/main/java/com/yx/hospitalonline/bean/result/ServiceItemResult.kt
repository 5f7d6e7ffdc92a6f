/*
 * Holds a result that carries a list of service items, each a flat record of product fields plus a
 * mutable checked flag.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Adds only the item list to BaseResult, so the data-class equality and copy cover just that list.
 */
data class ServiceItemResult(
    val list: List<ServiceItem>
): BaseResult<Any>(){
    /**
     * Every text field is a nullable String defaulting to empty, so counts and day values stay
     * text; the var fields and isChecked can change after construction.
     */
    data class ServiceItem(
        val activeNumber: String?="",
        val attention: String?="",
        val bpId: String?="",
        val depId: String?="",
        val descImg: String?="",
        var description: String?="", // 项目描述
        val detailsUrl: String?="",
        val effectiveDesc: String?="", // 有效天数描述
        val effectiveTime: String?="", // 有效天数
        val endDays: String?="", // 剩余天数
        val failureTime: String?="", // 失效时间
        val healthCoin: String?="",
        val isBuy: String?="",  // 是否可购买
        var mcProductId: String?="",
        val multiFlag: String?="",
        val opTime: String?="",
        val operator: String?="",
        var productCount: String?="", // 数量
        val orgId: String?="", // 机构id
        val pinyin: String?="",
        var productCode: String?="", // 项目编码
        val productGrade: String?="", // 等级
        var productName: String?="", // 项目名称
        val productTcType: String?="",
        val realSalesVolume: String?="", // 真实销量
        val showSalesVolume: String?="", // 展示销量
        val spec: String?="",
        val specimen: String?="",
        val staffId: String?="",
        var status: String?="",
        val titleImg: String?="",
        val useType: String?="",
        var isChecked: Boolean=false,
        val useWay: String?=""
    ): Serializable
}
