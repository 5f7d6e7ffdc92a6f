package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * One product of a doctor's service pack as sent (JSON) to addProducts/updateProducts and
 * addServiceItem: the pack itself (STAFF_SER_TC) or one of its items (STAFF_SER_DIY or a catalogue
 * code).
 */
data class ServicePackItemBean(
    var productName: String? = "",
    var productCode: String? = "",
    var mcProductId: String? = "",
    var description: String? = "",
    var productCount: String? = "",
    var priceAmount: String? = "",
    var spec: String? = "",
    var endDays: String? = "",
    var depId: String? = "",
    var orgId: String? = "",
    var status: String? = ""
) : Serializable
