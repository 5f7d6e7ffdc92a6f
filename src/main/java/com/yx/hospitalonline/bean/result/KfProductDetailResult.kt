/*
 * Extends BaseResult<String> with one KfItems, one TeamBase and two lists.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class KfProductDetailResult(
    val kfItems: KfItems,
    val kfProductlist: List<KfProductlist>,
    val teamBase: TeamBase,
    val teamUserList: List<TeamUser>
) : BaseResult<String>() {

    /**
     * Declared Serializable in this file; its three strings default to empty.
     */
    data class KfItems(
        val bannerUrl: String = "",
        val id: String = "",
        val introduce: String = ""
    ) : Serializable
}
