/*
 * Adds a read-only validateId string, initialised empty, to BaseResult.
 */
package com.yx.hospitalonline.bean.result

class SendValidateSmsResult : BaseResult<String>() {
    val validateId = "" //验证id
}
