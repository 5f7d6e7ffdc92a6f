/*
 * Wraps a non-null list of PlanStatusCntBean rows inside the inherited BaseResult<String> fields.
 */
package com.yx.hospitalonline.bean.result

data class PlanStatusCntResult(
   val planStatusCntInfo : List<PlanStatusCntBean>
) :BaseResult<String>()
