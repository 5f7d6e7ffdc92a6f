package com.yx.hospitalonline.bean.event

/**
 * Describe: 有关删除患者的事件
 */
class DeletePatientEvent(val USER_ID: String = "")
