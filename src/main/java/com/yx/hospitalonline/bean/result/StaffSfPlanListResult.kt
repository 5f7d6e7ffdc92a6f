/*
 * Wraps a list of StaffSfPlanListBean rows in a BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

data class StaffSfPlanListResult(val rows: List<StaffSfPlanListBean>) :
    BaseResult<String>()
