package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * Title and description of a saved prescription/record template, stored as JSON in the
 * template's KZ_COL column.
 */
data class RecordDemoBean(
    var title: String? = "",
    var des: String? = ""
) : Serializable
