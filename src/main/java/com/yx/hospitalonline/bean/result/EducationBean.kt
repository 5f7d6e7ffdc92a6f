package com.yx.hospitalonline.bean.result

/**
 * 文章实体.
 */
data class EducationBean(
    val artCode: String? = "",
    val author: String? = "",
    val authorCompName: String? = "",
    val content: String? = "",
    val createTime: String? = "",
    val createUserId: String? = "",
    val createUserName: String? = "",
    val editorInfo: String? = "",
    val id: String? = "",
    val keywords: String? = "",
    val orgIcon: String? = "",
    val orgId: String? = "",
    val orgName: String? = "",
    val original: String? = "",
    val picSrc: String? = "",
    val publicStatus: String? = "",
    val remark: String? = "",
    val sfTypesId: String? = "",
    val srcCode: String? = "",
    val title: String? = "",
    val typeName: String? = "",
    val updateTime: String? = "",
    val updateUserId: String? = "",
    val updateUserName: String? = "",
    val verifyComment: String? = "",
    val verifyStatus: String? = "",
    var checkStatus: Boolean = false,
    val verifyTime: String? = "",
    val verifyUserId: String? = "",
    val verifyUserName: String? = "",
)
