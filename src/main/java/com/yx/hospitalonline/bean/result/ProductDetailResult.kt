/*
 * Holds one product's detail record as a data class of optional string properties, extending
 * BaseResult with itself as the type argument.
 */
package com.yx.hospitalonline.bean.result

/**
 * Every property is a nullable String that defaults to an empty string, so callers must handle
 * both null and empty values. Numbers such as prices and sales volumes need parsing. Only
 * mcProductId, basicPrice, prePrice and productName are var, so they can be changed after
 * construction.
 */
data class ProductDetailResult(
    val activeNumber: String? = "",
    val attention: String? = "",
    val banner: String? = "",
    val depId: String? = "",
    val description: String? = "",
    val detailsUrl: String? = "",
    val effectiveDesc: String? = "",
    val effectiveTime: String? = "",
    val endDays: String? = "",
    val failureTime: String? = "",
    val healthCoin: String? = "",
    val isBuy: String? = "",
    val isHot: String? = "",
    var mcProductId: String? = "",
    var basicPrice: String? = "",
    val multiFlag: String? = "",
    val opTime: String? = "",
    val operator: String? = "",
    val orgId: String? = "",
    val orgName: String? = "",
    val pinYin: String? = "",
    var prePrice: String? = "",
    val productCode: String? = "",
    val productGrade: String? = "",
    var productName: String? = "",
    val productTcType: String? = "",
    val productTypeId: String? = "",
    val realSalesVolume: String? = "",
    val showSalesVolume: String? = "",
    val sort: String? = "",
    val spec: String? = "",
    val staffId: String? = "",
    val status: String? = "",
    val titleImg: String? = "",
    val useType: String? = "",
    val useWay: String? = ""
):BaseResult<ProductDetailResult>()
