/*
 * Carries one order's address, patient, price and time details as Serializable data, so the whole
 * object can be passed around as one value.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

/**
 * Every field is a String? defaulting to empty, so prices and times need parsing and an explicit
 * null is still possible.
 */
data class BaseOrderInfo(
    val addName: String? = "",
    val addPhone: String? = "",
    val address: String? = "",
    val basicPrice: String? = "",
    val content: String? = "",
    val orderInfoProductName: String? = "",
    val orderTime: String? = "",
    val orgId: String? = "",
    val serviceTime: String? = "",
    val rcType: String? = "",
    val patientId: String? = "",
    val patientUserId: String? = "",
    val patientIdCard: String? = "",
    val patientName: String? = "",
    val patientPhone: String? = "",
    val patientSex: String? = "",
    val payTime: String? = "",
    val patientAge: String? = "",
    val productPrice: String? = "",//价格
    val tjId: String? = "",
    val totalPrice: String? = "",
    val url: String? = ""
) : Serializable
