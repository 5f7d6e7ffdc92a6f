/*
 * Pairs one GdPackBean with its list of GdItemBean entries, extending BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

data class GdPackInfoResult(
    val gdItemList: List<GdItemBean>,
    val gdPack: GdPackBean
):BaseResult<String>() {
}
