/*
 * Wraps a plan together with its organization id and name as a BaseResult.
 */
package com.yx.hospitalonline.bean.result

data class SfPlanResult(val SfPlan: SfPlanBean, val orgId: String,
                        val orgName: String) : BaseResult<String>() {
    val sfPlan: SfPlanBean
        /**
         * Both properties would compile to a getSfPlan getter, so the JVM name is changed.
         */
        @JvmName("alias_sfPlan") get() = SfPlan
}
