/*
 * Wraps one status string as the BaseResult payload; CommonBean is Serializable.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class CommonResult : BaseResult<CommonResult.CommonBean>() {

    data class CommonBean(
            var status: String = "") : Serializable
}
