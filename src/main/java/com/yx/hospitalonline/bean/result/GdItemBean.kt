/*
 * Holds one item's details as nullable strings that default to empty, and implements Serializable
 * so an instance can be passed whole through Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Prices, quantity and subtotal are held as text, so callers must parse them before doing
 * arithmetic. An omitted field becomes an empty string, but null can still be passed explicitly.
 */
data class GdItemBean(
    val bannerUrl: String? = "",
    val baseType: String? = "",
    val baseTypeStr: String? = "",
    val equipmentType: String? = "",
    val equipmentTypeStr: String? = "",
    val factory: String? = "",
    val gdBaseId: String? = "",
    val gdPackId: String? = "",
    val gdPackItemsId: String? = "",
    val gdSpecId: String? = "",
    val imgUrl: String? = "",
    val name: String? = "",
    val orgId: String? = "",
    val price: String? = "",
    val publicStatus: String? = "",
    val quantity: String? = "",
    val sfTypeName: String? = "",
    val sfTypesId: String? = "",
    val sortNum: String? = "",
    val spec: String? = "",
    val specPrice: String? = "",
    val specSortNum: String? = "",
    val subtotal: String? = ""
) : Serializable
