/*
 * Holds three mutable nullable strings, exposed again through explicit getter functions.
 */
package com.yx.hospitalonline.bean.result

class YwqUniqueIdResult(
    var orderId:String? = "",
    var uniqueId:String? = "",
    var orderCaStatus:String? = "",
) : BaseResult<String>() {
    @JvmName("alias_getOrderId")
    fun getOrderId(): String? = orderId
    @JvmName("alias_getUniqueId")
    fun getUniqueId(): String? = uniqueId
    @JvmName("alias_getOrderCaStatus")
    fun getOrderCaStatus(): String? = orderCaStatus
}
