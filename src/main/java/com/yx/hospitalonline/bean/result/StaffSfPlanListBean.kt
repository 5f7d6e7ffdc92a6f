package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 计划|调查列表数据
 */

data class StaffSfPlanListBean(val TYPE_ID: String? = "",//问卷类型id
                               val CREATETIMESTR: String? = "",//创建时间
                               val SFCNT: String? = "",//参与次数
                               val TITLE: String? = "",//标题
                               val ID: String? = "",
                               val TYPE_NAME: String? = "",//类型名称
                               val PUBLIC_STATUS: String? = "",
                               val RN: String? = "",
                               var checkStatus:Boolean=false) : Serializable
