/*
 * Holds one order's patient, contact, address, product, price and evaluation details as nullable
 * strings, packaged as a result type that extends BaseResult with a String type argument.
 */
package com.yx.hospitalonline.bean.info

import com.yx.hospitalonline.bean.result.BaseResult

/**
 * Every field defaults to an empty string but can still be null when passed explicitly, so readers
 * must handle both; as a data class, equality compares all twenty-one fields.
 */
data class DzBean(
        val imgs: String? = "",
        val patientName: String? = "",
        val patientSex: String? = "",
        val productImgUrl: String? = "",
        val totalPrice: String? = "",
        val contactName: String? = "",
        val description: String? = "",
        val contactTel: String? = "",
        val productName: String? = "",
        val patientPhone: String? = "",
        val basicPrice: String? = "",
        val patientIdCard: String? = "",
        val patientAge: String? = "",
        val addressName: String? = "",
        val productPrice: String? = "",
        val addressMobile: String? = "",
        val serviceAddress: String? = "",
        val evaluation: String? = "",
        val extName: String? = "",
        val extId: String? = "",
        val patientUserId: String? = ""
) : BaseResult<String>()
