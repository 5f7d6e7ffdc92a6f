/*
 * Extends BaseResult<String> with a non-null list of KfItemsByTeamIdBean rows.
 */
package com.yx.hospitalonline.bean.result

data class KfItemsByTeamIdResult(
    val rows: List<KfItemsByTeamIdBean>
) : BaseResult<String>()
