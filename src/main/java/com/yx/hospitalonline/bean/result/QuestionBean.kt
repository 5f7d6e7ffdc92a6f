/*
 * Holds one question record as nullable strings defaulting to empty, plus a mutable checkStatus
 * flag, and implements Serializable so instances can go through Java object serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * All fields but checkStatus are read-only; omitted ones start as empty strings rather than null,
 * though null stays allowed.
 */
data class QuestionBean(
    val createTime: String? = "",
    val createUserId: String? = "",
    val evaContent: String? = "",
    val evaDemand: String? = "",
    val id: String? = "",
    val labelId: String? = "",
    val labelName: String? = "",
    val memo: String? = "",
    val orgId: String? = "",
    val publicStatus: String? = "",
    val quesMode: String? = "",
    val srcCode: String? = "",
    val title: String? = "",
    val topicItems: String? = "",
    val typeId: String? = "",
    val typeName: String? = "",
    val updateTime: String? = "",
    val updateUserId: String? = "",
    val verifyComment: String? = "",
    val verifyStatus: String? = "",
    val verifyTime: String? = "",
    val orgName: String? = "",
    var checkStatus: Boolean = false,
    val verifyUserId: String? = ""
) : Serializable
