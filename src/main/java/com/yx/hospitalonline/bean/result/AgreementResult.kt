/*
 * Wraps an agreement record returned as a result, inheriting whatever BaseResult<String> carries
 * alongside it. The nested bean holds the agreement's text and metadata, and the outer class
 * exposes it both as a property and through an explicit getter function.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * 协议结果
 */
data class AgreementResult(val agreement: AgreementBean):BaseResult<String>(){

    /**
     * Every field is a nullable String that defaults to empty, so a bean can be built with any
     * subset of fields, though an explicit null still gets through. It is Serializable for Java
     * serialization.
     */
    data class AgreementBean(val artCode :String? = "",val author :String? = "",val authorCompName :String? = "",val content :String? = ""
                             ,val createTime :String? = "",val createTimeStr :String? = "",val createUserId :String? = "",val createUserName :String? = ""
                             ,val editorInfo :String? = "",val hosCreateUserName :String? = "",val hosUpdateUserName :String? = ""
                             ,val hosVerifyUserName :String? = ""
                             ,val id :String? = "",val keywords :String? = "",val orgIcon :String? = ""
                             ,val orgId :String? = "",val orgName :String? = "",val original :String? = ""
                             ,val picSrc :String? = "",val publicStatus :String? = "",val remark :String? = ""
                             ,val sfTypesId :String? = "",val srcCode :String? = "",val title :String? = ""
                             ,val typeName :String? = "",val updateTime :String? = "",val updateTimeStr :String? = ""
                             ,val updateUserId :String? = "",val updateUserName :String? = ""
                             ,val verifyComment :String? = "",val verifyStatus :String? = "",val verifyTime :String? = ""
                             ,val verifyTimeStr :String? = "",val verifyUserId :String? = "",val verifyUserName :String? = ""

    ):Serializable

    /**
     * The agreement property already compiles to a JVM method getAgreement(), so this function
     * needs a different JVM name to avoid a signature clash; Kotlin callers still call
     * getAgreement() and get the same object as the property.
     */
    @JvmName("alias_getAgreement")
    fun getAgreement(): AgreementBean = agreement
}
