/*
 * Holds one high-end nursing order as a Serializable record whose fields are all non-null strings,
 * so even the price stays text.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class HlGdOrder(
        val bisStatusName: String,     //状态
        val gdOrderId: String,         //高端护理订单ID
        val gdOrderTime: String,       //高端护理订单时间
        val hlOrderId: String,         //护理订单ID
        val nurseType: String,         //护理类型
        val nurseTypeName: String,     //护理类型名
        val realPrice: String,         //真实价格
        val staffName: String          //护士名
) : Serializable
