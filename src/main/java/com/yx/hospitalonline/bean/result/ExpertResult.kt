/*
 * Data-class result pairing an expert id with a user id.
 */
package com.yx.hospitalonline.bean.result

data class ExpertResult(val expertId: String, val userId: String) : BaseResult<String>() {
}
