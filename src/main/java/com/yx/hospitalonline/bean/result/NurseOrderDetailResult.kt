/*
 * Holds one nurse order's detail response: the result wraps a single bean with prices, status
 * codes, product fields and lists of related order records.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Adds one non-null orderDetail to BaseResult, with Any as its type argument.
 */
data class NurseOrderDetailResult(val orderDetail: NurseOrderDetailBean) : BaseResult<Any>(){

    /**
     * Codes and prices are strings, so callers compare text such as "0" or "1". Omitted nullable
     * fields default to empty strings, and omitted lists default to fresh mutable lists. The bean
     * is Serializable.
     */
    data class NurseOrderDetailBean(val canAddGd: String,//0未调用 1调用
                                    val disPrice: String,
                                    val servDis: String,
                                    val transStatus: String,//订单状态(0待出诊 1取消订单 2确认完成 3已出诊)
                                    val baseOrderInfo: BaseOrderInfo,
                                    val payWayCode: String?="",//支付方式
                                    val productImgUrl: String?="",
                                    val productName: String?="",
                                    val backOrderInfo: MutableList<BackOrderInfo> = mutableListOf(),
                                    val receiveOrderInfo: MutableList<ReceiveOrderInfo> = mutableListOf(),
                                    val recordList: MutableList<OrderInfo> = mutableListOf(),
                                    val hlGdOrderList: MutableList<HlGdOrder> = mutableListOf(),
                                    val state: String? = ""):Serializable//是否接单 0未接单 1接单
}
