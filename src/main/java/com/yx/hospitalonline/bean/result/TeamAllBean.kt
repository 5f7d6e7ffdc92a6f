/*
 * Models one team with its organization, department, status, audit times and members, and is
 * Serializable so an instance can be passed as one object.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Each String field is nullable and defaults to empty, but userInfoList has no default, so every
 * caller must supply it.
 */
data class TeamAllBean(
    val createTime: String? = "",
    val createTimeStr: String? = "",
    val createUserId: String? = "",
    val depId: String? = "",
    val depName: String? = "",
    val hospitalUserName: String? = "",
    val introduce: String? = "",
    val name: String? = "",
    val orgId: String? = "",
    val orgName: String? = "",
    val publicStatus: String? = "",
    val status: String? = "",
    val teamId: String? = "",
    val teamType: String? = "",
    val teamUserCount: String? = "",
    val topDepId: String? = "",
    val updateTime: String? = "",
    val updateTimeStr: String? = "",
    val updateUserId: String? = "",
    val userInfoList: List<UserInfo>
) : Serializable
