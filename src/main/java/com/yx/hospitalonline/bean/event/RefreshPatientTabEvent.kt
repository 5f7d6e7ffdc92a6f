package com.yx.hospitalonline.bean.event

/**
 * Describe: 刷新患者的tabBean
 */
data class RefreshPatientTabEvent(val countMap: Map<String, Int>)
