package com.yx.hospitalonline.bean.event

/**
 * Describe: 结束掉主界面
 */

class FinishMainEvent
