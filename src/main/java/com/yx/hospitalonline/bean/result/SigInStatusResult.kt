/*
 * Response with one mutable status string, usable with Java object serialization.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

class SigInStatusResult(var status: String) : BaseResult<String>(), Serializable
