package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 接受任务订单 详情
 */
data class ReceiveOrderInfo(
        /**
         * 接单时间
         */
        val receiveTime: String? = "",
        /**
         * 接单护士名称
         */
        val receiveNurseName: String? = "",
        /**
         * 接单护士评价
         */
        val receiveAssessment: String? = "",
        /**
         *环境评价
         */
        val envAssessment: String? = "",
        /**
         * 订单状态
         */
        val state: String? = "",
        /**
         *预约时间
         */
        val predictTime: String? = "",
        /**
         *护士接单时间
         */
        val nurseReceiveTime: String? = "",
        /**
         * 服务护士
         */
        val serviceNurse: ServiceNurseInfo,
        /**
         * 陪护护士
         */
        val accompanyNurseList: List<ServiceNurseInfo> = arrayListOf(),
        /**
         *动态
         */
        val recordList: List<OrderInfo> = arrayListOf()
) : Serializable
