/*
 * Adds a list of template plan rows to BaseResult<String>.
 */
package com.yx.hospitalonline.bean.result

data class TempletePlanListResult (
        val rows:List<TempletePlanBean>
):BaseResult<String>()
