/*
 * Holds a list of order detail records plus a total kept as text, as a result type built on
 * BaseResult<String>. Each nested record is Serializable and stores every field as a nullable
 * string.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class OrderDetailInfoResult(
    val rows: List<OrderDetailBean>,
    val total: String
) : BaseResult<String>() {
    /**
     * Each field falls back to an empty string only when its constructor argument is omitted; an
     * explicit null stays null, so readers must still handle null.
     */
    data class OrderDetailBean(
        val bId: String? ="",
        val baseFee: String?="",
        val docName: String?="",
        val docRatio: String?="",
        val id: String?="",
        val incomeMoney: String?="",
        val operate: String?="",
        val orderCreateTime: String?="",
        val orderId: String?="",
        val orderMoney: String?="",
        val orderType: String?="",
        val orgName: String?="",
        val payAccountName: String?="",
        val payWay: String?="",
        val payWayName: String?="",
        val ratioId: String?="",
        val regWayName: String?="",
        val staffId: String?="",
        val transDate: String?="",
        val transType: String?="",
        val locking:String? ="",
        val userName: String?=""
    ): Serializable {
        @JvmName("alias_getTransType")
        fun getTransType(): String? = transType
        @JvmName("alias_getOrderMoney")
        fun getOrderMoney(): String? = orderMoney
        @JvmName("alias_getOrderType")
        fun getOrderType(): String? = orderType
        @JvmName("alias_getTransDate")
        fun getTransDate(): String? = transDate
        @JvmName("alias_getLocking")
        fun getLocking(): String? = locking
        @JvmName("alias_getIncomeMoney")
        fun getIncomeMoney(): String? = incomeMoney
    }
}
