package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class OrgConfigResult(
    val orgConfigList: List<OrgConfig>
):BaseResult<String>() {
    /**
     * Upper-case property names stand as they are; renaming one changes what reflection sees.
     */
    data class OrgConfig(
        val ORG_ID: String? = "",
        val CONFIG_TYPE: String? = "",
        val OP_TIME: String? = "",
        val CONFIG_VALUE: String? = "",
        val CONFIG_ID: String? = ""
    ):Serializable {
        val cONFIG_TYPE: String?
            @JvmName("alias_cONFIG_TYPE") get() = CONFIG_TYPE
        val cONFIG_VALUE: String?
            @JvmName("alias_cONFIG_VALUE") get() = CONFIG_VALUE
    }
}
