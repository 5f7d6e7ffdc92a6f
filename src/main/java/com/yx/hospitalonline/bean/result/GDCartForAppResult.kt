/*
 * Holds a cart list result extending BaseResult<String>, with rows plus amount and total kept as
 * strings. Its nested Serializable row type lets callers change only quantity, usage and
 * updateUserId after construction.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

//购物车列表 结果
data class GDCartForAppResult(
        val rows: List<GDCartBean>,//输液列表
        val amount: String,//费用
        val total: String//总量
) : BaseResult<String>() {

    /**
     * Every field defaults to an empty string, so a row built with no arguments has no nulls. Only
     * goodsTypeId is non-nullable.
     */
    data class GDCartBean(
            val gdCartId: String? = "",//购物车id
            val goodsTypeId: String = "",
            val id: String? = "",
            val itemsId: String? = "",
            val equipmentType: String? = "",
            val itemsName: String? = "",
            val itemsUrl: String? = "",
            val price: String? = "",
            var quanity: String? = "",
            var usage: String? = "",//	用法
            val packName: String? = "",//	组套名
            val packId: String? = "",
            val packUrl: String? = "",//	组套图片
            val spec: String? = "",//	规格名
            val specId: String? = "",
            val subtotal: String? = "",
            val specDelFlg: String? = "",//	规格是否停用
            val baseDelFlg: String? = "",//	物品是否停用
            var updateUserId: String? = ""
    ) : Serializable

}
