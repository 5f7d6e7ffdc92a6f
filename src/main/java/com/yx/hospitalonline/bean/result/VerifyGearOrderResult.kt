/*
 * A result that carries one flag saying whether the order needs signing.
 */
package com.yx.hospitalonline.bean.result

class VerifyGearOrderResult(val needToBeSigned: Boolean) : BaseResult<String>()
