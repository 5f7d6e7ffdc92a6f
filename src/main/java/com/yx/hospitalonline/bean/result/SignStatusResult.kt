/*
 * Holds the YwqSign bean, which carries the doctor and pharmacist signature fields. The lowercase
 * property and both getter functions return that same field.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class SignStatusResult(
    val YwqSign: YwqSignBean
) : BaseResult<String>() {
    data class YwqSignBean(
        val dataId: Double,
        val presId: Int,
        val docOpenId: String,
        val uniqueIdDoc: String,
        val docSignData: String,
        val docSignPic: String, //医生签名
        val docSignTime: String,
        val pharOpenId: String,
        val uniqueIdPhar: String,
        val pharSignData: String,
        val pharSignPic: String, //药师签名
        val pharSignTime: String
    ):Serializable {
        /**
         * The docSignPic property already compiles to a JVM getter named getDocSignPic, so this
         * function needs the rename to avoid a clash.
         */
        @JvmName("alias_getDocSignPic")
        fun getDocSignPic(): String = docSignPic
    }
    val ywqSign: YwqSignBean
        /**
         * The YwqSign property already takes the JVM name getYwqSign, so this getter and the
         * function below are renamed.
         */
        @JvmName("alias_ywqSign") get() = YwqSign
    @JvmName("alias_getYwqSign")
    fun getYwqSign(): YwqSignBean = YwqSign
}
