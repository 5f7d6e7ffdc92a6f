/*
 * Carries one product search response: a result count plus the list of matching
 * ProductsConditionBean entries.
 */
package com.yx.hospitalonline.bean.result

/**
 * resultMapList defaults to an empty list when no value is given.
 */
data class ProductsConditionResult(
        val resultCount: Int,// 取出搜索套餐的条数
        val resultMapList: List<ProductsConditionBean> = arrayListOf()// 结果数组
):BaseResult<String>()
