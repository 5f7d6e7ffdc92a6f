/*
 * Holds one quick reply with upper-case String fields defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

data class QuickReplyBean(
    val COM_TYPE: String? = "",
    val COM_VAL: String? = "",
    val CREATE_TIME: String? = "",
    val DOC_USER_ID: String? = "",
    val ID: String? = "",
    val RN: String? = "",
    val STATUS: String? = ""
) {
    /**
     * Returns ID unchanged; Java code sees this getter as alias_id.
     */
    val id: String?
        @JvmName("alias_id") get() = ID
}
