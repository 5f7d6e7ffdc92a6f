/*
 * Result type whose BaseResult type argument is a list of CardBean records, each a flat set of
 * strings.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class CardsResult : BaseResult<List<CardsResult.CardBean>>() {
    /**
     * Every field is nullable yet defaults to an empty string, so omitted arguments give "" while
     * explicit nulls stay null; Serializable permits Java serialization of each card.
     */
    data class CardBean(
        val createUserId: String? = "",
        val updateUserId: String? = "",
        val bankType: String? = "",
        val branchName: String? = "",
        val updateTime: String? = "",
        val bankName: String? = "",
        val bangStatus: String? = "",
        val recName: String? = "",
        val cardNo: String? = "",
        val delFlg: String? = "",
        val createTime: String? = "",
        val id: String? = "",
        val staffId: String? = ""
    ) : Serializable
}
