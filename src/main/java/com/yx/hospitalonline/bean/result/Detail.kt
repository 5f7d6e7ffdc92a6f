/*
 * Holds one consumed item's record (price, quantity, refund count, subtotal, spec, image path and
 * related IDs) as a Serializable value that can be passed whole between components.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every field is a nullable String that defaults to empty, so callers must handle both null and
 * empty, and must convert price, quantity and subtotal before doing any arithmetic.
 */
data class Detail(
    val baseType: String? = "",
    val equipmentType: String? = "",
    val factory: String? = "",
    val gdBaseId: String? = "",
    val gdPackId: String? = "", // 包ID
    val gdSpecId: String? = "", // 规格ID
    val id: String? = "",
    val imgUrl: String? = "", // 路径
    val name: String? = "",
    val price: String? = "", // 单价
    val quantity: String? = "", //消费数量
    val refundNum: String? = "", //退单数量
    val sfTypesId: String? = "",
    val spec: String? = "", //规格
    val subtotal: String? = "", // 小计
    val tjId: String? = ""
): Serializable {
}
