/*
 * Wraps one ServAddressBean, named hlDzExt, alongside BaseResult's fields.
 */
package com.yx.hospitalonline.bean.result

data class ServAddressResult (
    val hlDzExt: ServAddressBean
) : BaseResult<String>()
