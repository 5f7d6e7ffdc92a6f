/*
 * Wraps a list of group members in the shared BaseResult response.
 */
package com.yx.hospitalonline.bean.result

data class GroupUserResult (
val groupUserQuery: List<GroupUserBean>
) : BaseResult<String>()
