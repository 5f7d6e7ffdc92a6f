/*
 * Models one type record from a list response; every field is a nullable string that defaults to
 * empty when omitted.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Only id and typeName can be reassigned after construction.
 */
data class SfTypesListBean(
    val createTime: String? = "",
    val createUserId: String? = "",
    var id: String? = "",
    val isDefault: String? = "",
    val orgId: String? = "",
    val publicStatus: String? = "",
    val srcCode: String? = "",
    val status: String? = "",
    val typeCode: String? = "",
    var typeName: String? = "",
    val updateTime: String? = "",
    val updateUserId: String? = "",
    val useCode: String? = ""
) :Serializable
