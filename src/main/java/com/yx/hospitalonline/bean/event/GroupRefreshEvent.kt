/*
 * Data class carrying one group id; equality compares only that id.
 */
package com.yx.hospitalonline.bean.event

data class GroupRefreshEvent(val groupId: String)
