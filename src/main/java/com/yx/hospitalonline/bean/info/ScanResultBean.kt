/*
 * Serializable data class whose nullable string fields all default to empty, so instances can be
 * passed whole through Java serialization.
 */
package com.yx.hospitalonline.bean.info

import java.io.Serializable

data class ScanResultBean(
        val id : String? = "",
        val type : String? = "",
        /**
         * 员工id 和账号任选其中一个
         */
        val staffId : String? = "",
        val dzId : String? = "",
        val account : String? = ""
): Serializable{
    companion object{
        const val PATIENT = "patient"
        const val PRES = "pres"
    }
}
