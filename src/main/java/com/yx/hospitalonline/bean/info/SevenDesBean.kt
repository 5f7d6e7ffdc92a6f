package com.yx.hospitalonline.bean.info

/**
 * 提醒前置时间
 */
data class SevenDesBean (
        val key : String = "1",
        val value : String? = ""
)
