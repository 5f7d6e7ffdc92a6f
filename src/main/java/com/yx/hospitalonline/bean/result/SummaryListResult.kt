/*
 * Carries SummaryByIdBean rows in a result that is itself Serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class SummaryListResult(val rows: List<SummaryByIdResult.SummaryByIdBean>) :
    BaseResult<String>(), Serializable
