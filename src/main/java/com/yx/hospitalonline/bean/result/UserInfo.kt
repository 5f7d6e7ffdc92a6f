/*
 * A staff or user record held as a data class, with a default for every field so it can be built
 * with no arguments; being Serializable lets it go through Java serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * checkStatus and enableStatus are the only var fields, defaulting to false and true. The String
 * fields are nullable with empty defaults, so readers must still handle null.
 */
data class UserInfo(
    val createTime: String?="",
    var checkStatus: Boolean = false,//是否参与审核
    var enableStatus: Boolean = true,
    val createTimeStr: String? = "",
    val createUserId: String? = "",
    val delFlg: String? = "",
    val depId: String? = "",
    val expertType: String? = "",//专家类型
    val introduce: String? = "",
    val isLeader: String? = "",
    val isOperate: String? = "",
    val isReceiver: String? = "",
    val service: String? = "",
    val staffId: String? = "",
    val staffName: String? = "",
    val staffTypeName: String? = "",
    val teamId: String? = "",
    val teamUserId: String? = "",
    val updateTime: String? = "",
    val updateTimeStr: String? = "",
    val updateUserId: String? = "",
    val userId: String? = "",
    val iconUrl: String? = "",//专家头像
    val staffDepName: String? = ""//专家科室
): Serializable
