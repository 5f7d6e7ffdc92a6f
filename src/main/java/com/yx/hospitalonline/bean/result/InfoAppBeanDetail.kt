package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Description : InfoAppBeanDetail
 */

data class InfoAppBeanDetail (
   //基本类型 药品 项目
   val baseType: String? = "",
   //类型 有源
   val equipmentType: String? = "",
   //厂家
   val factory: String? = "",
   //id
   val gdBaseId: String? = "",
   //gdPackId
   val gdPackId: String? = "",
   //gdSpecId
   val gdSpecId: String? = "",
   val id: String? = "",
   //照片
   val imgUrl: String? = "",
   //名称
   val name: String? = "",
   //价格
   val price: String? = "",
   //数量
   val quantity: String? = "",
   val refundNum: String? = "",
   //分类
   val sfTypesId: String? = "",
   //规格
   val spec: String? = "",
   //结算
   val subtotal: String? = "",
   //选取id
   val tjId: String? = ""
) : Serializable
