package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every field, prices, percent and sales counts included, is held as a String, so parse before any
 * arithmetic or comparison; Serializable lets one be put in an Intent or Bundle.
 */
data class ProductsConditionBean(
        val DEP_NAME :String,/// 套餐所属科室
        val DESCRIPTION :String,/// 套餐描述
        val MC_PRODUCT_ID :String,/// 套餐编码
        val MULTI_FLAG :String,/// 是否套餐
        val ORG_ADDR :String,/// 套餐地址信息
        val ORG_ID :String,/// 套餐所属医院的唯一编码
        val ORG_MSGMONEY :String,/// 套餐介绍短信费用
        val ORG_NAME :String,/// 所属医院
        val PERCENT :String,/// 套餐的百分比
        val PRICE_AMOUNT :String,/// 划线单价
        val PRICE_REAL :String,/// 实际单价
        val PRODUCT_CODE :String,/// 套餐编码
        val PRODUCT_NAME :String,/// 套餐名称
        val REAL_SALES_VOLUME :String,/// 套餐实际销售的份数
        val RN :String,/// 套餐序号
        val STATUS :String,/// 套餐状态
        val SALES_VOLUME_SUM :String,/// 套餐目标销售的总份数
        val SHOW_SALES_VOLUME :String,/// 套餐展示的销售份数
        val SPEC :String,/// 套餐规格
        val STAFF_NAME :String,/// 所属医生
        val STAFF_TYPE: String/// 所属医生类型


): Serializable
