/*
 * Holds reason, nurse name and time as nullable strings, each defaulting to empty.
 */
package com.yx.hospitalonline.bean.result

import java.io.Serializable

data class BackOrderInfo(
   val  reason :String ?="",
    val  backNurseName :String ?="",
    val  backTime  :String ?=""
    ):Serializable
