package com.yx.hospitalonline.bean.result

/**
 * Data-class equality covers only consultRatesList, not fields inherited from BaseResult.
 */
data class ConsultRatesResult(
    val consultRatesList: List<ConsultRatesBean>
) : BaseResult<String>()
