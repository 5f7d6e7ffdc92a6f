package com.yx.hospitalonline.bean.event

/**
 * Describe：刷新医生的聊天列表
 */
class RefreshIMListEvent
