/*
 * Serializable value of ten non-null strings: address parts, contact name and phone, dzId,
 * disPrice, kilometer, pointx and pointy.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class ServAddressBean(
    val address: String,
    val contactsTel: String,
    val contactsName: String,
    val orgAddr: String,
    val detail: String,
    val disPrice : String,
    val dzId: String,
    val kilometer: String,
    val pointx: String,
    val pointy: String
) : Serializable
