/*
 * Holds one item record with its type codes and their text labels, ids, image links, price,
 * quantity, subtotal and usage text.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every property is a nullable String that defaults to empty, so price, quantity and subtotal need
 * parsing before arithmetic, and callers must handle both null and empty. Implementing
 * Serializable lets instances go through Java object serialization.
 */
data class GdItem(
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
    val quantity: String? = "", // 药品数量
    val sfTypeName: String? = "",
    val sfTypesId: String? = "",
    val sortNum: String? = "",
    val spec: String? = "",
    val specPrice: String? = "",
    val specSortNum: String? = "",
    val subtotal: String? = "",
    val usage: String? = ""
): Serializable
