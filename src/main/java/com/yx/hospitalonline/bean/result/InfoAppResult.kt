package com.yx.hospitalonline.bean.result

/**
 * Description : InfoAppResult
 */
data class InfoAppResult(
    val detailList: List<InfoAppBeanDetail>,
):  BaseResult<InfoAppBean>()
