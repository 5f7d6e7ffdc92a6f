/*
 * A result whose order, payment and identifier fields are all nullable strings defaulting to
 * empty, typed as BaseResult of itself.
 */
package com.yx.hospitalonline.bean.result

class OrderResult(
    val amount: String? = "",
    val dzId: String? = "",
    val payNum: String? = "",
    val price: String? = "",
    val createTime: String?="",
    val uuid: String?="",
    val tjId: String?="",
    val gdOrderId: String?="",
    val tjUniqueId:String?="",
):BaseResult<OrderResult>()
