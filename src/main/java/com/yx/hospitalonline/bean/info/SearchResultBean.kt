package com.yx.hospitalonline.bean.info

/**
 * 通讯录搜索
 */
data class SearchResultBean(
        val title : String? = "",
        val iconUrl : String? = "",
        val messageCount : String = "",
        val targetId : String
)
