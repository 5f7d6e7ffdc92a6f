package com.yx.hospitalonline.bean.result

/**
 * 通知列表实体类
 */
data class NotifListResult(
    var rows:List<NotifListBean>,var total:String
):BaseResult<String>()
