/*
 * Wraps a page of DidiListBean rows in the shared BaseResult envelope.
 */
package com.yx.hospitalonline.bean.result

data class DidiListResult(val rows: List<DidiListBean>) : BaseResult<String>()
