/*
 * Wraps a list of team rows in the shared BaseResult response type.
 */
package com.yx.hospitalonline.bean.result

data class TeamAllListResult(val rows: List<TeamAllBean>) : BaseResult<String>()
