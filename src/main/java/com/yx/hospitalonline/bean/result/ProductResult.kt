/*
 * Carries a list of product records inside a result type that extends BaseResult. Each record is a
 * flat set of optional text fields, and records can be written with Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Only rows is a constructor property, so the generated equals, hashCode, toString and copy use
 * rows alone and ignore anything inherited from BaseResult.
 */
data class ProductResult(val rows: List<ProductBean>) : BaseResult<Any>() {

    /**
     * Every field is a nullable String that defaults to "", so omitted arguments give empty text,
     * but an explicit null still gets through. Prices, counts and flags are kept as text and must
     * be parsed by callers.
     */
    data class ProductBean constructor(
            val activeNumber: String ?= "",
            val attention: String ?= "",
            val banner: String ?= "",
            val depId: String ?= "",
            val description: String ?= "",
            val detailsUrl: String ?="",
            val effectiveDesc: String ?= "",
            val effectiveTime: String ?= "",
            val failureTime: String ?= "",
            val healthCoin: String ?= "",
            val isBuy: String ?= "",
            val isHot: String ?= "",
            val mcProductId: String ?= "",
            val multiFlag: String ?= "",
            val operator: String ?= "",
            val orgId: String ?= "",
            val orgName: String ?= "",
            val pinYin: String ?= "",
            val prePrice: String ?= "",
            val basicPrice: String ?= "",
            val productCode: String ?= "",
            val productGrade: String ?= "",
            val productName: String ?= "",
            val productTcType: String ?= "",
            val productTypeId: String ?= "",
            val productTypeName: String ?= "",
            val realSalesVolume: String ?= "",
            val showSalesVolume: String ?= "",
            val sort: String ?= "",
            val spec: String ?= "",
            val staffId: String ?= "",
            val status: String ?= "",
            val titleImg: String ?= "",
            val useType: String ?= "",
            val useWay: String ?= "",
            val opTime: String ?= ""
    ) : Serializable
}
