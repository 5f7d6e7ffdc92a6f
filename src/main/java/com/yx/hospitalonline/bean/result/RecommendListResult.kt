/*
 * Holds a list of rows in a nested serializable bean alongside BaseResult's fields; each row
 * describes a template.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class RecommendListResult (
    val rows: List<RecommendListResultBean>
) : BaseResult<String>() {

    /**
     * Every field is a nullable var with a default, so a row can be built with any field omitted.
     */
    data class RecommendListResultBean(
        //id
        var G_ID: String? = "",
        //员工id
        var STAFF_ID: String? = "",
        //类型
        var G_TYPE: String? = "",
        //模板名称
        var TEMP_NAME: String? = "",
        //模板内容
        var TEMP_DES: String? = "",
        var DELETE_FLAG: String? = ""
    ): Serializable {
    }
}
