/*
 * Models a version-check response whose versionConfig may be null; BaseResult is parameterised
 * with this class itself.
 */
package com.yx.hospitalonline.bean.result

data class CheckVersionConfigResult(
        val versionConfig: CheckVersionConfig?) : BaseResult<CheckVersionConfigResult>() {

    /**
     * Every field is nullable and defaults to empty; only FORCE_UPDATE, VER_URL and REMARK are
     * var, so they can be reassigned.
     */
    data class CheckVersionConfig(
            var FORCE_UPDATE: String? = "",
            val UPDATE_TIME: String? = "",
            val VER_ID: String? = "",
            val VER_NAME: String? = "",
            val VER_TYPE: String? = "",
            var VER_URL: String? = "",
            val VER_VALUE: String? = "",
            var REMARK: String? = ""
    )
}
