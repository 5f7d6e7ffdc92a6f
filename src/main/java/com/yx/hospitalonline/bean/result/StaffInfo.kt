package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 获取员工信息
 */
data class StaffInfo(val EXPERT_TYPE: String? = "",
                     val IS_LEADER: String? = "",
                     val IS_OPERATE: String? = "",
                     val IS_RECEIVER: String? = "",
                     val STAFF_ID: String? = "",
                     val TEAM_ID: String? = "",
                     val USER_ID: String? = "",
                     val STAFF_TYPE: String? = "",
                     val ORG_NAME: String? = "",
                     val ORG_GRADE_NAME: String? = "",
                     val DEP_NAME: String? = "",
                     val INTRODUCE: String? = ""): Serializable
