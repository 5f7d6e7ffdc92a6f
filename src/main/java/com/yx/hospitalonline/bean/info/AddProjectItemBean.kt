/*
 * Holds one added project entry: an optional product type, an optional chosen product and entrust
 * text, all mutable with null or empty defaults.
 */
package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.bean.result.FindProductTypesByCategoryResult
import com.yx.hospitalonline.bean.result.ProductsByConditionResult

data class AddProjectItemBean(
    var projectTitleBean: FindProductTypesByCategoryResult.FindProductTypeByCategoryBean? = null,
    var productsByConditionBean: ProductsByConditionResult.ProductsByConditionBean? = null,
    var entrustText: String? = "",
)
