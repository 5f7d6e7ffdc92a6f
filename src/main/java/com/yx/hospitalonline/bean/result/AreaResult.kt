/*
 * Carries a list of area records and their count, held as text, on top of BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class AreaResult(
    val areaList: List<Area>,
    var areaCount:String,
):
    BaseResult<String>() {


    /**
     * Only OP_TIME lacks a default and must be passed; the rest default to an empty string.
     */
    data class Area(
        val AREA_ID: String? = "",
        val STATUS: String? = "",
        val ARE_AREA_ID: String? = "",
        val AREA_TYPE_ID: String? = "",
        val IS_LEAF: String? = "",
        val AREA_NAME: String? = "",
        val OP_TIME: Data,
        val AREA_CODE: String? = "",
        val NODE_LEVEL: String? = "",
        val ROW_ID: String? = ""
        ):Serializable

    data class Data(
        val data: List<Int>
    ):Serializable
}
