/*
 * A result carrying a list of Serializable OrgConfig entries whose five upper-case fields are
 * nullable strings defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class OrgConfigResult(
    val orgConfigList: List<OrgConfig>
):BaseResult<String>() {
    data class OrgConfig(
        val ORG_ID: String? = "",
        val CONFIG_TYPE: String? = "",
        val OP_TIME: String? = "",
        val CONFIG_VALUE: String? = "",
        val CONFIG_ID: String? = ""
    ):Serializable {
    }
}
