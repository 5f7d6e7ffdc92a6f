package com.yx.hospitalonline.bean.event

/**
 * Describe: 刷新群组界面table
 */
class GroupTabRefreshEvent
