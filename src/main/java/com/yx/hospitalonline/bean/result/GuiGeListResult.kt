/*
 * Types a result's payload as a list of spec entries.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class GuiGeListResult : BaseResult<List<GuiGeListResult.GuiGeListBean>>() {

    /**
     * All fields have defaults, so an entry can be built with no arguments; IS_CHECK starts false.
     */
    data class GuiGeListBean(
        var id: String? = "",
        var gbBaseId: String? = "",
        var spec: String? = "",
        var IS_CHECK: Boolean = false,
        var price: String? = ""
    ) : Serializable
}
